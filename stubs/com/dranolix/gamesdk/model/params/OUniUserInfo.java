package com.dranolix.gamesdk.model.params;

/**
 * Stand-in for the game SDK's signed-in user: the name, the token and the H5 speed config.
 */
public class OUniUserInfo {
    private final String userName;
    private final String token;
    private final H5SpeedConfig h5SpeedConfig;

    public OUniUserInfo(String userName, String token, H5SpeedConfig h5SpeedConfig) {
        this.userName = userName;
        this.token = token;
        this.h5SpeedConfig = h5SpeedConfig;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public H5SpeedConfig getH5SpeedConfig() {
        return h5SpeedConfig;
    }

    /** status 1 shows the speed button, with the range min..max. */
    public static class H5SpeedConfig {
        private final int status;
        private final double min;
        private final double max;

        public H5SpeedConfig(int status, double min, double max) {
            this.status = status;
            this.min = min;
            this.max = max;
        }

        public int getStatus() {
            return status;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }
}
