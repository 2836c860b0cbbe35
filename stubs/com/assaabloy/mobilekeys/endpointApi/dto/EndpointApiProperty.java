/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.endpointApi, not served): called members only. */
package com.assaabloy.mobilekeys.endpointApi.dto;

/** The properties an endpoint reports to the server at setup. */
public enum EndpointApiProperty {
    APPLICATION_VERSION, APPLICATION_ID, PUSH_ID, OS_VERSION, PUSH_PROVIDER, BLE_CAPABILITY, HCE_CAPABILITY, NFC_CAPABILITY,
    OPEN_MOBILE_API, DEVICE_MANUFACTURER, DEVICE_MODEL, SIM_OPERATOR, ROOT_DETECTED, MOBILE_SDK_VERSION, ACCESS_TOKEN,
    HASH_ALG, ENC_ALG, FILE_SYSTEM_SIZE, SEOS_VERSION, TOOLS_VERSION, FILE_SYSTEM_VERSION, SNMP_USERNAME, ENDPOINT_ID,
    SECURE_ELEMENT_TYPE, SSD_DIVERSIFICATION_DATA, SECURE_ELEMENT_ISSUER_ID
}
