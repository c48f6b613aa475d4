/*
 * Gets access tokens for one account from the Android AccountManager and keeps the parsed token
 * JSON in memory. The public methods wrap synchronized internal methods in RxJava Singles or
 * Completables that run on ioScheduler. A token read goes through populateLocalTokenCache and
 * getAuthToken to AccountManager.getAuthToken. Before that call, the subclass's
 * populateLocalAccountCache sets the account. A refresh invalidates the cached raw JSON in
 * AccountManager and clears the local cache, so the next read fetches again. Subclasses supply the
 * account name, the account type and how the account field is filled.
 */
package com.norletor.smartid.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norletor.smartregionapi.IRegionService;
import com.norletor.smartregionapi.SMARTRegionManager;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * SMART Client Java API for fetching access tokens.
 *
 * <p>This class provides access to tokens for a single SMART Account on the device through the
 * AccountManager.
 */
public abstract class SmartIdClient extends SmartIdClientOrProxyBase {
  /**
   * The host name is built once at construction from the region service's region and subdomain.
   */
  private final String authority;
  protected final AccountManager accountManager;
  private final Scheduler ioScheduler;
  /**
   * Time source used only for the token age check in populateLocalTokenCacheWithValidToken.
   */
  private final Clock clock;

  protected final WebLog logger = new WebLog();

  protected final Gson gson;

  // Raw token JSON, stored so it can be invalidated in the account manager.
  private String tokenInfoStr = null;

  // Local cache of the parsed token. Also is used to track expiry times of access tokens within
  // the application process itself.
  private TokenInfo tokenInfo = null;

  /**
   * Stores the account to be used.
   */
  protected Account account;

  public SmartIdClient(Context context) {
    this(
        context,
        System::currentTimeMillis,
        Schedulers.io(),
        new SMARTRegionManager(context));
  }

  /**
   * Package-private constructor that takes the clock, scheduler and region service as arguments
   * instead of the platform defaults.
   */
  SmartIdClient(
      Context context,
      Clock clock,
      Scheduler ioScheduler,
      IRegionService region) {
    accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

    Timber.d("Region Service provided ID URL: %s", region.getURL("id"));
    authority = buildAccountAuthority(region.getRegion(), region.getSubdomain());

    gson = new Gson();

    this.clock = clock;
    this.ioScheduler = ioScheduler;
  }

  /**
   * Examples: ("us2", null) gives "id-us2.norletor-prod.com"; ("eu1", "") gives
   * "id-eu.norletor-prod.com"; ("default", "dev") gives "id.norletor-dev.com"; ("us2", "uat")
   * gives "id.norletor-preprod.com".
   */
  public static String buildAccountAuthority(String region, String environment) {
    // An empty, null or "default" region gives no suffix, and only "eu1" is shortened.
    boolean isValidRegion =
        !TextUtils.isEmpty(region) && !"default".equals(region);

    String regionSuffix;
    if (isValidRegion) {
      // eu1 uses the shortened "-eu" suffix
      regionSuffix = "eu1".equals(region) ? EU_REGION_PREFIX : "-" + region;
    } else {
      regionSuffix = "";
    }

    String validEnvironment;
    if (TextUtils.isEmpty(environment)) {
      validEnvironment = "prod";
    } else if ("uat".equals(environment)) {
      // uat maps to preprod, which is built without a region suffix
      validEnvironment = "preprod";
      regionSuffix = "";
    } else {
      validEnvironment = environment;
    }

    // AUTHORITY_FORMAT takes the region suffix first and the environment second, both already
    // normalised above.
    return String.format(Locale.US, AUTHORITY_FORMAT, regionSuffix, validEnvironment);
  }

  protected String getAccountAuthority() {
    return authority;
  }

  public Single<String> refreshAccessToken(String attemptedAccessToken) {
    return toIoSingle(() -> refreshAccessTokenInternal(attemptedAccessToken));
  }

  public Single<String> getAccessToken() {
    return toIoSingle(this::getAccessTokenInternal);
  }

  public Completable resetAccount() {
    return toIoCompletable(this::resetAccountInternal);
  }

  public Single<String> getAccountId() {
    return toIoSingle(this::getAccountIdInternal);
  }

  public Single<String> getKId() {
    return toIoSingle(this::getKIdInternal);
  }

  public Single<String> getPrivateKey() {
    return toIoSingle(this::getPrivateKeyInternal);
  }

  /**
   * The callable runs at subscription time on ioScheduler. Any exception it throws becomes
   * onError, and tryOnError drops errors that arrive after disposal.
   */
  private <T> Single<T> toIoSingle(Callable<T> runnable) {
    return Single.<T>create(emitter -> {
      try {
        emitter.onSuccess(runnable.call());
      } catch (Exception e) {
        emitter.tryOnError(e);
      }
    }).subscribeOn(ioScheduler);
  }

  /**
   * The callable's return value is thrown away, and only completion or failure is signalled.
   */
  protected <T> Completable toIoCompletable(Callable<T> runnable) {
    return Completable.create(emitter -> {
      try {
        runnable.call();
        emitter.onComplete();
      } catch (Exception e) {
        emitter.tryOnError(e);
      }
    }).subscribeOn(ioScheduler);
  }

  /**
   * Invalidates only when the caller's rejected token is still the cached one. If another caller
   * has already refreshed, this returns the newer cached token without a second invalidation.
   */
  private synchronized String refreshAccessTokenInternal(String attemptedAccessToken)
      throws Exception {
    if (tokenInfo != null && Objects.equals(tokenInfo.token, attemptedAccessToken)) {
      invalidateToken();
    }
    return getAccessTokenInternal();
  }

  /**
   * Get client's access token, refreshing it if near expiry.
   *
   * @return new access token
   * @throws AuthenticatorException AccountManager exception from authentication
   */
  protected synchronized String getAccessTokenInternal() throws Exception {
    populateLocalTokenCacheWithValidToken();
    return tokenInfo.token;
  }

  private synchronized String getAccountIdInternal() throws Exception {
    populateLocalTokenCache();
    return tokenInfo.accountId;
  }

  private synchronized String getKIdInternal() throws Exception {
    populateLocalTokenCache();
    return tokenInfo.kid;
  }

  private synchronized String getPrivateKeyInternal() throws Exception {
    populateLocalTokenCache();
    return tokenInfo.privateKey;
  }

  private void populateLocalTokenCacheWithValidToken() throws Exception {
    populateLocalTokenCache();
    long now = clock.currentTimeMillis();
    // Refreshes once four fifths of the lifetime have passed. Example: issueTime 1000 and
    // expireTime 6000 give 1000 + 5000 * 4 / 5 = 5000, so at now 5001 the token is invalidated and
    // fetched again.
    if (now > tokenInfo.issueTime + (tokenInfo.expireTime - tokenInfo.issueTime) * 4 / 5) {
      invalidateToken();
      populateLocalTokenCache();
    }
  }

  private void populateLocalTokenCache() throws Exception {
    // A complete cached token is returned as it is. Its age is checked only by
    // populateLocalTokenCacheWithValidToken.
    if (isValidToken(tokenInfo)) {
      return;
    }

    // AccountManager returns the token details as a JSON string for TOKEN_INFO_TYPE. That exact
    // string is kept, because invalidation must pass it back unchanged.
    String tokenResponse = getAuthToken(TOKEN_INFO_TYPE);

    TokenInfo tokenInfo = gson.fromJson(tokenResponse, TokenInfo.class);
    if (isValidToken(tokenInfo)) {
      this.tokenInfoStr = tokenResponse;
      this.tokenInfo = tokenInfo;
    } else if (isIncompleteToken(tokenInfo)) {
      Timber.d("Token is incomplete. Refreshing it");
      invalidateToken(tokenResponse);
      populateLocalTokenCache();
    } else {
      throw new RuntimeException(new Throwable("Received invalid access token JSON"));
    }
  }

  protected boolean isValidToken(TokenInfo tokenInfo) {
    // A token counts as complete only when all four string fields are set and expireTime is
    // strictly after issueTime.
    return tokenInfo != null && tokenInfo.token != null && tokenInfo.expireTime > tokenInfo.issueTime
        && tokenInfo.privateKey != null && tokenInfo.kid != null && tokenInfo.accountId != null;
  }

  protected boolean isIncompleteToken(TokenInfo info) {
    return (info.accountId != null && (info.privateKey == null || info.kid == null));
  }

  /**
   * getResult blocks until the authenticator answers, so this must stay off the main thread. A
   * missing token with an error message becomes AuthenticatorException, and any other missing
   * token becomes RuntimeException.
   */
  private String getAuthToken(String tokenType) throws Exception {
    populateLocalAccountCache();
    Bundle oauthTokenBundle =
        accountManager.getAuthToken(account, tokenType, null, null, null, null).getResult();
    if (oauthTokenBundle == null) {
      throw new RuntimeException("Access token bundle not supplied");
    }
    String oauthToken = oauthTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
    if (oauthToken == null) {
      if (oauthTokenBundle.containsKey(AccountManager.KEY_ERROR_MESSAGE)) {
        throw new AuthenticatorException(
            oauthTokenBundle.getString(AccountManager.KEY_ERROR_MESSAGE));
      }
      throw new RuntimeException("Access token bundle does not contain token or error message");
    }
    return oauthToken;
  }

  public void invalidateToken() throws Exception {
    // Passes the cached raw JSON, not the bare token field, because the JSON is the string
    // getAuthToken returned.
    invalidateToken(tokenInfoStr);
  }

  protected void invalidateToken(String token) throws Exception {
    // Clears the AccountManager entry first and then the local cache, so the next read goes back
    // to the authenticator.
    accountManager.invalidateAuthToken(getAccountType(), token);
    resetTokenStrings();
  }

  protected Account getAccount() {
    // Matches the exact name among accounts of this subclass's type and returns null when none
    // matches.
    Account[] accounts = accountManager.getAccountsByType(getAccountType());
    for (Account account : accounts) {
      if (Objects.equals(account.name, getAccountName())) {
        return account;
      }
    }
    return null;
  }

  /**
   * Clear and recreate account credentials.
   *
   * @throws AuthenticatorException AccountManager exception from authentication
   */
  private synchronized boolean resetAccountInternal() throws Exception {
    // The order is: remove the account, drop the cached tokens, then let the subclass set up the
    // account again.
    deleteAccountInternal();
    resetTokenStrings();
    populateLocalAccountCache();
    return true;
  }

  protected boolean deleteAccountInternal() throws Exception {
    Account account = getAccount();
    if (account == null) {
      return true;
    }

    Timber.d("Deleting account");
    // Blocks until removal finishes. The account field is then cleared, so the next
    // populateLocalAccountCache does not start from the removed account.
    accountManager.removeAccount(account, null, null).getResult();
    this.account = null;
    return true;
  }

  @Override
  public synchronized DebugDisplayProperties getDebugDisplayProperties() {
    if (tokenInfo != null) {
      return new DebugDisplayProperties(
          tokenInfo.token,
          tokenInfo.accountId,
          tokenInfo.issueTime,
          tokenInfo.expireTime);
    }

    return new DebugDisplayProperties(null, null, 0, 0);
  }

  /**
   * Invalidate current auth token and delete account.
   */
  @Override
  public Completable invalidateAndDeleteAccount() {
    return toIoCompletable(() -> {
      // Locks the same monitor as the synchronized internal methods, so no token fetch can run
      // between invalidation and deletion.
      synchronized (this) {
        invalidateToken();
        return deleteAccountInternal();
      }
    });
  }

  /**
   * Clears the raw string and the parsed token together, so the two never describe different
   * tokens.
   */
  void resetTokenStrings() {
    this.tokenInfoStr = null;
    this.tokenInfo = null;
  }

  protected abstract String getAccountName();

  protected abstract String getAccountType();

  protected abstract void populateLocalAccountCache() throws Exception;

  private static final String AUTHORITY_FORMAT = "id%s.norletor-%s.com";
  private static final String EU_REGION_PREFIX = "-eu";

  protected static final String TOKEN_INFO_TYPE = "accessTokenInfo";

  /**
   * Gson fills these fields by name from the token JSON. Fields missing from the JSON stay null or
   * 0, which isValidToken and isIncompleteToken then check.
   */
  protected static class TokenInfo {
    String token;
    long issueTime;
    long expireTime;
    String privateKey;
    String kid;
    String accountId;
  }

  interface Clock {
    long currentTimeMillis();
  }
}
