/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** What the endpoint (the Seos applet of this phone) says about itself. */
public final class EndpointInfo {
    /** A cryptographic algorithm by its Seos id. */
    public static final class Algorithm {
        private final int id;

        public Algorithm(int id) {
            this.id = id;
        }

        public int algorithmId() {
            return id;
        }
    }

    private final Algorithm hashAlgorithm;
    private final Algorithm encryptionAlgorithm;
    private final String allocatedFileSystemSize;
    private final String endpointAppVersion;
    private final String toolsVersion;
    private final String fileSystemVersion;
    private final boolean personalized;
    private final String username;
    private final String seosId;

    public EndpointInfo(Algorithm hashAlgorithm, Algorithm encryptionAlgorithm, String allocatedFileSystemSize,
                        String endpointAppVersion, String toolsVersion, String fileSystemVersion, boolean personalized,
                        String username, String seosId) {
        this.hashAlgorithm = hashAlgorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.allocatedFileSystemSize = allocatedFileSystemSize;
        this.endpointAppVersion = endpointAppVersion;
        this.toolsVersion = toolsVersion;
        this.fileSystemVersion = fileSystemVersion;
        this.personalized = personalized;
        this.username = username;
        this.seosId = seosId;
    }

    public Algorithm getHashAlgorithm() { return hashAlgorithm; }
    public Algorithm getEncryptionAlgorithm() { return encryptionAlgorithm; }
    public String getAllocatedFileSystemSize() { return allocatedFileSystemSize; }
    public String getEndpointAppVersion() { return endpointAppVersion; }
    public String getToolsVersion() { return toolsVersion; }
    public String getFileSystemVersion() { return fileSystemVersion; }
    public boolean isPersonalized() { return personalized; }
    public String getUsername() { return username; }
    public String getSeosId() { return seosId; }
}
