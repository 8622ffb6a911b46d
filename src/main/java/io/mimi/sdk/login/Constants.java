/*
 * Host, path and page names that the login web view loads, checks links against and matches its
 * current page with.
 */
package io.mimi.sdk.login;

interface Constants {
    String EMAIL = "email";
    String REGISTER = "register";
    String LOGIN = "login";
    String COUNTRY = "country";
    String PERSONALIZE = "manual";
    String MIMI_HOST = "api.hearing-portal.example";
    String MIMI_HOST_URL_LOGIN = "/webbasedportal/#/";
}
