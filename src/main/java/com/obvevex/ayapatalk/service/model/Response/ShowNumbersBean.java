package com.obvevex.ayapatalk.service.model.Response;

/**
 * One number (CLI) of the account, as listed on the profile screen.
 */
public class ShowNumbersBean {
    /**
     * Null is accepted and handed back unchanged by the getter.
     */
    private String user_cli;

    public String getUser_cli() {
        return user_cli;
    }

    public void setUser_cli(String user_cli) {
        this.user_cli = user_cli;
    }
}
