package app.ble;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class EndpointPropertiesBuilder {
    private static final String FIRST_CONSTANT = StringDecoder.decode("", 'Ú', '\u0002');
    private static final String SECOND_CONSTANT = StringDecoder.decode("", 'ì', '\u0004');
    private static final String ssdDiversificationData = null;

    private EndpointPropertiesBuilder() {
    }

    private static void putAppInfo(ApiConfiguration apiConfiguration, Map<EndpointApiProperty, String> apiProperties) {
        apiProperties.put(EndpointApiProperty.APPLICATION_VERSION, apiConfiguration.getApplicationDescription());
        apiProperties.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.getApplicationId());
    }

    public static Map<EndpointApiProperty, String> buildEndpointProperties(EndpointInfo info, ClientConfig clientConfig, ApiConfiguration apiConfiguration, ApplicationProperty[] applicationProperties) {
        TreeMap<EndpointApiProperty, String> map = new TreeMap<>();
        putAppInfo(apiConfiguration, map);
        putPushId(applicationProperties, map);
        putOsInfo(clientConfig, map);
        putEndpointInfo(info, map);
        putSecureElementInfo(map);
        return map;
    }

    private static void putOsInfo(ClientConfig clientConfig, Map<EndpointApiProperty, String> apiProperties) {
        apiProperties.put(EndpointApiProperty.OS_VERSION, clientConfig.getOsVersion());
        apiProperties.put(EndpointApiProperty.PUSH_PROVIDER, clientConfig.getPushProvider());
        apiProperties.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(clientConfig.isBleCapable()));
        apiProperties.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(clientConfig.isHceCapable()));
        apiProperties.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(false));
        apiProperties.put(EndpointApiProperty.OPEN_MOBILE_API, clientConfig.getOpenMobileApi());
        apiProperties.put(EndpointApiProperty.DEVICE_MANUFACTURER, clientConfig.getDeviceManufacturer());
        apiProperties.put(EndpointApiProperty.DEVICE_MODEL, clientConfig.getDeviceModel());
        apiProperties.put(EndpointApiProperty.SIM_OPERATOR, clientConfig.getSimOperator());
        apiProperties.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(clientConfig.isRootDetected()));
        apiProperties.put(EndpointApiProperty.MOBILE_SDK_VERSION, clientConfig.getMobileSdkVersion());
        apiProperties.put(EndpointApiProperty.ACCESS_TOKEN, clientConfig.getAccessToken());
    }

    private static void putEndpointInfo(EndpointInfo endpointInfo, Map<EndpointApiProperty, String> apiProperties) {
        if (endpointInfo == null) {
            return;
        }
        apiProperties.put(EndpointApiProperty.HASH_ALG, String.valueOf(endpointInfo.getHashAlgorithm().algorithmId()));
        apiProperties.put(EndpointApiProperty.ENC_ALG, String.valueOf(endpointInfo.getEncryptionAlgorithm().algorithmId()));
        apiProperties.put(EndpointApiProperty.FILE_SYSTEM_SIZE, endpointInfo.getAllocatedFileSystemSize());
        apiProperties.put(EndpointApiProperty.SEOS_VERSION, endpointInfo.getEndpointAppVersion());
        apiProperties.put(EndpointApiProperty.TOOLS_VERSION, endpointInfo.getToolsVersion());
        apiProperties.put(EndpointApiProperty.FILE_SYSTEM_VERSION, endpointInfo.getFileSystemVersion());
        if (!endpointInfo.isPersonalized()) {
            apiProperties.put(EndpointApiProperty.SNMP_USERNAME, endpointInfo.getUsername());
        }
        if (endpointInfo.getSeosId() != null && !endpointInfo.getSeosId().equals(StringDecoder.decode("", 'g', '\u0003'))) {
            apiProperties.put(EndpointApiProperty.ENDPOINT_ID, endpointInfo.getSeosId());
        }
    }

    private static void putSecureElementInfo(Map<EndpointApiProperty, String> apiProperties) {
        apiProperties.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, StringDecoder.decodeShifted("", '§', 'É', '\u0001'));
        apiProperties.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, ssdDiversificationData);
        apiProperties.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, StringDecoder.decodeShifted("", 'f', 'á', '\u0002'));
    }

    public static Map<EndpointApiProperty, String> buildEndpointPropertiesFromInput(SdkInputData sdkInputData, ApplicationProperty... applicationProperties) {
        return buildEndpointProperties(sdkInputData.getEndpointInfo(), sdkInputData.getClientConfig(), sdkInputData.getApiConfiguration(), applicationProperties);
    }

    private static void putPushId(ApplicationProperty[] applicationProperties, Map<EndpointApiProperty, String> apiProperties) {
        if (applicationProperties == null) {
            return;
        }
        for (ApplicationProperty applicationProperty : applicationProperties) {
            if (applicationProperty.key() == ApplicationProperty.Key.PUSH_ID) {
                apiProperties.put(EndpointApiProperty.PUSH_ID, applicationProperty.value());
            }
        }
    }
}
