package cn.m4399.login.union.api;

import app.login.exchange.LoginManager;

/**
 * One of the accounts that can be chosen as the login account.
 *
 * Just call {@link #onSelected()} when you selected one as the login account to
 * continue.
 * <p/>
 */
public class AccountCandidate {

    public final String uid;
    public final String username;
    public final String nick;
    public final String loginTime;
    public final String avatar;

    /**
     * Every value is stored as given, with no null or empty checks. loginTime stays a string and
     * is never parsed.
     */
    public AccountCandidate(String uid,
                            String username, String nick, String loginTime, String avatar) {
        this.uid = uid;
        this.username = username;
        this.nick = nick;
        this.loginTime = loginTime;
        this.avatar = avatar;
    }

    public String uid() {
        return uid;
    }

    public String username() {
        return username;
    }

    /**
     * Nickname of the account.
     */
    public String nick() {
        return nick;
    }

    /**
     * The last login time of specified account.
     */
    public String loginTime() {
        return loginTime;
    }

    /**
     * Url about image for the account avatar.
     */
    public String avatar() {
        return avatar;
    }

    /**
     * Hands this exact candidate to the shared LoginManager through onAccountNegotiated, which
     * carries on the login with it as the chosen account.
     */
    public void onSelected() {
        LoginManager.instance().onAccountNegotiated(this);
    }
}
