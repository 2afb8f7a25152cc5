// Stand-in for the root-manager library's install result.
package root.core.result;

public class RootInstallResult {

    private final int code;

    public RootInstallResult(int code) {
        this.code = code;
    }

    /** 17 when the package was installed, above 100 when the install failed. */
    public int getCode() {
        return code;
    }
}
