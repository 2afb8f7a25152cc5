/*
 * Numeric result codes shared by the login flow, both for listener callbacks and for pre-login
 * status. SUCCESS and OK are both 0, so either one compares equal to a zero code.
 */
package app.login.exchange;

public class LoginErrorCodes {
  public static final long SUCCESS = 0L;

  public static final long OK = 0L;
  public static final long ERROR_MULTI_USER = 100001;
  /**
   * This is the only negative code. The rest are small values or five- and six-digit values, so
   * all of them fit in one long space without clashing.
   */
  public static final long ERROR_OVER_LIMIT = -10008;
  public static final long ERROR_INVALID_ACTIVITY = 1L;
  public static final long ERROR_INVALID_LISTENER = 2L;
  public static final long FAILED = 3L;
  public static final long ERROR_INVALID_NEGOTIATION = 4L;
  public static final long ERROR_NO_OPERATOR_PRIVACY = 5L;

  public static final long ERROR_ABNORMAL_RESPONSE = 80101L;
  public static final long ERROR_OBJECT_DEAD = 100002L;
  public static final long ERROR_NOT_INITED = 80103L;
  public static final long ERROR_NOT_PRE_LOGIN = 80104L;

  public static final long CODE_USER_CANCELLED = 80200L;
  public static final long CODE_METHOD_CHANGED = 80201L;
}
