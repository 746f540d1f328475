/*
 * Holds one user's id, mobile number, name, location and landmark name as strings. It offers a
 * no-argument constructor that leaves them null, a constructor that sets all five, and read-only
 * getters.
 */
package com.beldelia.human;

public class user_details {
        String id,mobile_number,user_name,location,landmark_name;

        public user_details() {
        }

        /**
         * All five parameters are strings, so callers must keep exactly this order.
         */
        public user_details(String id, String mobile_number, String user_name, String location, String landmark_name) {
                this.id = id;
                this.mobile_number = mobile_number;
                this.user_name = user_name;
                this.location = location;
                this.landmark_name = landmark_name;
        }

        public String getMobile_number() {
                return mobile_number;
        }

        public String getId() {
                return id;
        }

        public String getUser_name() {
                return user_name;
        }

        public String getLocation() {
                return location;
        }

        public String getLandmark_name() {
                return landmark_name;
        }
}
