package cn.m4399.login.union.api;

/**
 * The login client, identified by its id.
 * <p/>
 */
public final class Client {

    public String id;

    public String id() {
        return id;
    }

    /**
     * Changes this instance and returns it so calls can be chained. The id is not checked.
     */
    public Client withId(String id) {
        this.id = id;
        return this;
    }
}
