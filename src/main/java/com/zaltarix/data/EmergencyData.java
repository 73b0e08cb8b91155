package com.zaltarix.data;

/**
 * The server's emergency contacts: each one as PhoneEmergencyInfo.
 */
public class EmergencyData {

    public static class PhoneEmergencyInfo {
        private String ec_id;
        private String name;
        private String mobile;
        private String zone;
        private String email;

        public String getEc_id() {
            return ec_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getZone() {
            return zone;
        }

        public String getEmail() {
            return email;
        }
    }
}
