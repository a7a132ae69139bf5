/*
 * Holds the user name, password and enabled flag used to authenticate to a cache. Instances come
 * only from a staged builder: newBuilder returns one mutable AuthDataBuilder seen through four
 * interfaces, so a caller must set the user name, then the password, then the auth flag before
 * build can be reached. build passes the collected strings to the private constructor and applies
 * the flag through setEnabled.
 */
package com.zoho.zic.za.vo;

/**
 * Value object for cache auth eg Redis
 */
public class AuthData {
    private String userName;
    private String password = null;
    /**
     * Defaults to false, but every build path overwrites it with the builder's flag.
     */
    private boolean isAuthEnabled = false;

    private AuthData(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    private AuthData setEnabled(boolean status) {
        this.isAuthEnabled = status;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAuthEnabled() {
        return isAuthEnabled;
    }

    public static UserNameBuilder newBuilder() {
        return new AuthDataBuilder();
    }

    public interface UserNameBuilder {
        PasswordBuilder setUserName(String userName);
    }

    public interface PasswordBuilder {
        StatusBuilder setPassword(String password);
    }

    public interface StatusBuilder {
        FinalBuilder setAuthEnabled(boolean status);
    }

    public interface FinalBuilder {
        AuthData build();
    }

    /**
     * One object plays every stage; each setter stores its value and returns this typed as the
     * next stage, so a kept earlier-stage reference still points at the same builder.
     */
    private static class AuthDataBuilder implements UserNameBuilder, PasswordBuilder, StatusBuilder, FinalBuilder {
        private String userName;
        private String password = null;
        private boolean isAuthEnabled = false;

        @Override
        public PasswordBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        @Override
        public StatusBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        @Override
        public FinalBuilder setAuthEnabled(boolean status) {
            this.isAuthEnabled = status;
            return this;
        }

        @Override
        public AuthData build() {
            // Neither string is checked, so null user name or password passes straight through.
            return new AuthData(userName, password).setEnabled(isAuthEnabled);
        }
    }
}
