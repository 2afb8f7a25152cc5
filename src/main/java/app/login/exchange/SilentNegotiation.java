package app.login.exchange;

import cn.m4399.login.union.api.AccountCandidate;
import cn.m4399.login.union.api.AccountNegotiation;

import java.util.List;

/**
 * AccountNegotiation that ignores multiple candidate accounts; the login then reports a failure.
 */
public class SilentNegotiation implements AccountNegotiation {
  /**
   * LoginExchange checks for this type and reports failure without calling this method.
   */
  @Override
  public void onMultiAccount(String desensitizedPhone, List<AccountCandidate> candidates) {
    /* Do nothing. */
  }
}
