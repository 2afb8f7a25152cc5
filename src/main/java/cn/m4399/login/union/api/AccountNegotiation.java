package cn.m4399.login.union.api;

import java.util.List;

/**
 * Picks the login account when the token exchange answers with several candidate accounts.
 * Call {@link AccountCandidate#onSelected()} on the chosen one to carry on the login.
 */
public interface AccountNegotiation {
    void onMultiAccount(String desensitizedPhone, List<AccountCandidate> candidates);
}
