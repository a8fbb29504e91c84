/*
 * Links the game activity to Google Play services for three jobs: checking that the expansion data
 * file is present and readable, signing the player in, and requesting access to files the app
 * creates in the user's Drive. Sign-in first tries a saved sign-in. If none fits, it makes a
 * silent call. Every path ends in SignInCallback, and a usable account goes through
 * onAccountReady, which loads the current player and tells the activity and billing. The signingIn
 * flag in SignInHelper stops a second sign-in from starting while one is pending. activityRef must
 * be set before alerts or sign-in status can reach the activity.
 */
package com.belrebex.framework;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.norsatra.NorsaTraService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInCommon;
import com.google.android.gms.auth.api.signin.internal.SilentSignInCall;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.GoogleApiClientWrapper;
import com.google.android.gms.common.api.internal.ImmediatePendingResult;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.PendingResultTaskListener;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.internal.LoadCurrentPlayerCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Handles the interface with Google Play services: signing in, Drive access and the check of the OBB data files.
 */
public class FeralGooglePlayServices
{
    /**
     * Declares no members. A stored value is cast to FeralGameActivity wherever it is used.
     */
    public interface ActivityRef
    {
    }

    public final FeralGameActivity activity;

    /**
     * While null, checkObbFiles shows no alert and onAccountReady sends no status to the activity.
     */
    public ActivityRef activityRef;
    public FeralGoogleBillingServices billingServices;
    /**
     * When true, the sign-in options also ask for the account's email.
     */
    public final boolean requestAuthCode;
    /**
     * Rewritten by every call to checkObbFiles, so it holds the result of the latest check.
     */
    public boolean dataFilesVerified;
    /**
     * Set only by refresh.
     */
    public boolean restartRequired;
    /**
     * Created by startNorsaTra. When it is set, a missing data file starts a new licence check
     * instead of showing alert 2.
     */
    public NorsaTraService obbDownloader;

    /**
     * When null, isConnected always returns true, and the sign-in, connect and Drive scope methods
     * do nothing.
     */
    public SignInHelper signInHelper;

    public FeralGooglePlayServices(FeralGameActivity _activity, boolean _requestAuthCode)
    {
        this.activity = _activity;

        this.requestAuthCode = _requestAuthCode;
        this.dataFilesVerified = false;
        this.obbDownloader = null;
        this.signInHelper = new SignInHelper();
    }

    /**
     * Signs out the last signed-in account, if there is one. It first builds a games sign-in
     * client with email when none exists. It then clears signingIn so a later attemptSignIn can
     * start again.
     */
    public final void connectClient()
    {
        if (this.signInHelper != null)
        {
            GoogleSignInAccount account =
                    GoogleSignIn.getLastSignedInAccount(this.activity);

            if (account != null)
            {
                if (this.signInHelper.client == null)
                {
                    GoogleSignInOptions.Builder gso =
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

                    gso.requestScopes(Games.SCOPE_GAMES_LITE);
                    gso.requestEmail();

                    GoogleSignInOptions gsos =
                            gso.build();

                    this.signInHelper.client =
                            new GoogleSignInClient(this.activity, gsos);
                }

                this.signInHelper.client.signOut();
            }

            this.signInHelper.signingIn = false;
        }
    }

    /**
     * Runs the full check with alerts on.
     */
    public final boolean checkObbFiles()
    {
        return this.checkObbFiles(true);
    }

    /**
     * Re-checks the data file after a download pass, with no alert and no new licence check.
     * restartRequired is set when the data file became available in this process.
     */
    public final void refresh()
    {
        // Example: if the file was not verified before and is found now, restartRequired becomes
        // true. If it was already verified, restartRequired becomes false.
        boolean wasVerified = this.dataFilesVerified;
        this.restartRequired = this.checkObbFiles(false) && !wasVerified;
    }

    public final boolean checkObbFiles(boolean alerts)
    {
        boolean result = true;

        try
        {
            // If any top-level asset ends in ".obb", the data counts as verified and the OBB
            // directory is never examined.
            String[] assets = this.activity.getAssets().list("");
            for (String asset : assets)
            {
                if (asset.endsWith(".obb"))
                {
                    this.dataFilesVerified = true;
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            // If the asset listing fails, the check goes on to the OBB directory.
            e.printStackTrace();
        }

        File obbDir = this.activity.getObbDir();
        File currentDataFile = null;

        if (obbDir != null && obbDir.isDirectory())
        {
            // Only the first name the filter accepts is used. File.list gives no fixed order, so
            // with several matches the choice is arbitrary.
            String[] obbFiles = obbDir.list(ObbFileFilter.INSTANCE);

            if (obbFiles != null && obbFiles.length > 0)
            {
                currentDataFile = new File(obbDir, obbFiles[0]);
            }
            else
            {
                int versionCode;
                try
                {
                    // Used to build the expected file name. Example: version code 42 gives
                    // "main.42." followed by the package name and ".obb".
                    versionCode = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                    // If the package lookup fails, a fixed code is used so a name can still be
                    // built and tested.
                    versionCode = 99999;
                }

                String filename = "main." + Integer.toString(versionCode) + "." + this.activity.getPackageName() + ".obb";
                File testFile = new File(obbDir, filename);

                if (testFile.isFile())
                {
                    currentDataFile = testFile;
                }
            }
        }
        else if (obbDir != null)
        {
            obbDir.getPath();
        }

        if (currentDataFile == null)
        {
            // With a downloader in place, the license check starts again. Without one, alert 2 is
            // shown. No alert is shown while activityRef is null or alerts are off.
            Log.wtf("FeralJava", new AssertionError("Core data file is missing!"));

            if (alerts && this.activityRef != null)
            {
                if (this.obbDownloader != null)
                {
                    this.obbDownloader.checkLicense();
                }
                else
                {
                    ((FeralGameActivity) this.activityRef).showAlertOnUi(2);
                }
            }
            result = false;
        }
        else
        {
            // obbDir cannot be null here, because currentDataFile is set only inside the obbDir !=
            // null branch. A file that exists but cannot be read leads to alert 1 instead of alert
            // 2.
            if (!obbDir.canRead() || !currentDataFile.canRead())
            {
                if (alerts && this.activityRef != null)
                {
                    ((FeralGameActivity) this.activityRef).showAlertOnUi(1);
                }
                result = false;
            }
        }

        // dataFilesVerified always matches the returned result.
        this.dataFilesVerified = result;
        return result;
    }

    /**
     * Returns null when not connected or when no account is stored. With no SignInHelper,
     * isConnected is true but the account may still be null.
     */
    public final String getAccountId()
    {
        String accountId = null;

        if (this.isConnected())
        {
            GoogleSignInAccount account =
                    GoogleSignIn.getLastSignedInAccount(this.activity);
            if (account != null)
                accountId = account.getId();
        }

        return accountId;
    }

    public final boolean needsDriveScope()
    {
        // True when not connected, when the drive.file scope is missing, or when the account's getAccount()
        // is null.
        boolean result = !this.isConnected();

        if (!result)
        {
            Scope requiredScope =
                    new Scope("https://www.googleapis.com/auth/drive.file");
            GoogleSignInAccount account =
                    GoogleSignIn.getLastSignedInAccount(this.activity);

            // Checks the drive.file scope against the last signed-in account, which can be null.
            result =
                    !GoogleSignIn.hasPermissions(account,
                            requiredScope);
            if (!result)
            {
                account = GoogleSignIn.getLastSignedInAccount(this.activity);
                result = (account == null) || account.getAccount() == null;
            }
        }

        return result;
    }

    /**
     * Returns true whenever a SignInHelper exists, whichever path is taken. The outcome of the
     * request arrives later, not through this return value.
     */
    public final boolean requestDriveScope()
    {
        boolean result = false;

        if (this.signInHelper != null)
        {
            GoogleSignInAccount account =
                    GoogleSignIn.getLastSignedInAccount(this.activity);
            // An account with a null getAccount() goes through a full sign-in that asks for Drive access.
            boolean needsSignIn = (account == null) || account.getAccount() == null;
            if (needsSignIn)
            {
                this.signInHelper.attemptSignIn(true);
            }
            else
            {
                Scope scope = new Scope("https://www.googleapis.com/auth/drive.file");
                account = GoogleSignIn.getLastSignedInAccount(this.activity);
                if (account != null)
                {
                    // The request asks again for every scope already granted, plus drive.file, so
                    // existing access is kept.
                    Set<Scope> accountScopes = account.getGrantedScopes();
                    accountScopes.add(scope);
                    Scope[] scopes = accountScopes.toArray(new Scope[0]);

                    Activity signInActivity = this.activity;
                    Preconditions.checkNotNull(signInActivity, "Please provide a non-null Activity");
                    Preconditions.checkNotNull(scopes, "Please provide at least one scope");

                    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder();
                    if (scopes.length > 0)
                    {
                        // The builder takes a first scope and then an array. Here the array also
                        // holds that first scope.
                        builder.requestScopes(scopes[0], scopes);
                    }
                    if (!TextUtils.isEmpty(account.getEmail()))
                    {
                        String accountName = account.getEmail();
                        Objects.requireNonNull(accountName, "null reference");
                        Preconditions.checkNotEmpty(accountName);
                        // Ties the request to the account already signed in, using its email with
                        // the "com.google" account type.
                        builder.account = new Account(accountName, "com.google");
                    }

                    GoogleSignInOptions options = builder.build();
                    // The result comes back to the activity with request code 1002.
                    signInActivity.startActivityForResult(new GoogleSignInClient(signInActivity, options).getSignInIntent(), 1002);
                }
            }
            result = true;
        }

        return result;
    }

    @Keep
    public boolean isConnected()
    {
        // Connected means a last signed-in account exists. With no SignInHelper it always returns
        // true.
        return (this.signInHelper == null) || GoogleSignIn.getLastSignedInAccount(this.activity) != null;
    }

    /**
     * Runs the full check, so alerts can be shown here.
     */
    public final boolean isObbReady()
    {
        boolean result =
                this.checkObbFiles();

        return result;
    }

    public final void signIn()
    {
        if (this.signInHelper != null)
        {
            this.signInHelper.attemptSignIn(false);
        }
    }

    /**
     * The activity hears that startup is ready before the licence check begins. The downloader is
     * made only once, but each call runs checkLicense again.
     */
    public final void startNorsaTra()
    {
        this.activity.onStartupReady();

        if (this.obbDownloader == null)
        {
            this.obbDownloader = new NorsaTraService(this.activity);
        }
        this.obbDownloader.checkLicense();
    }

    /**
     * An inner class, so it reads the outer object's activity, activityRef and requestAuthCode
     * directly.
     */
    public final class SignInHelper
    {
        public GoogleSignInClient client;
        /**
         * Set when an interactive sign-in starts. Cleared by onAccountReady and by connectClient.
         */
        public boolean signingIn = false;
        public final FeralGooglePlayServices googlePlay = FeralGooglePlayServices.this;

        /** The activity that sign-in results are reported to. */
        public final ActivityRef activity()
        {
            return FeralGooglePlayServices.this.activityRef;
        }

        /**
         * A usable stored account goes straight to onAccountReady. Otherwise, if no sign-in is
         * pending, this builds games sign-in options and carries out the steps of a silent sign-in
         * inline.
         */
        public final void attemptSignIn(boolean requestDriveScope)
        {
            GoogleSignInAccount account =
                    GoogleSignIn.getLastSignedInAccount(FeralGooglePlayServices.this.activity);

            // A fresh sign-in is needed when there is no account, when isExpired() is true, or when Drive
            // access is requested and getAccount() is null.
            boolean needsSignIn =
                    (account == null) || (account.isExpired()) ||
                            (requestDriveScope && (account.getAccount() == null));
            if (!needsSignIn)
            {
                this.onAccountReady(account);
            }
            else
            {
                if (!this.signingIn)
                {
                    this.signingIn = true;

                    GoogleSignInOptions.Builder gso =
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

                    gso.requestScopes(Games.SCOPE_GAMES_LITE);
                    // The auth code setting only adds the email request here.
                    if (FeralGooglePlayServices.this.requestAuthCode)
                    {
                        gso.requestEmail();
                    }

                    // A Drive request adds email to the requested scopes. The scope check below
                    // then compares these scopes with the saved sign-in.
                    if (requestDriveScope)
                    {
                        gso.requestEmail();
                        gso.scopes.add(GoogleSignInOptions.SCOPE_EMAIL);
                    }
                    GoogleSignInOptions gsos =
                            gso.build();

                    this.client =
                            new GoogleSignInClient(FeralGooglePlayServices.this.activity, gsos);

                    GoogleApiClientWrapper api = this.client.asGoogleApiClient();
                    Context context = this.client.getApplicationContext();
                    GoogleSignInOptions options = this.client.getApiOptions();
                    // When getSignInMode() returns 3, no silent attempt is made and the result is a status of
                    // 4.
                    boolean quiet =
                            this.client.getSignInMode() == 3;
                    Logger log = GoogleSignInCommon.LOGGER;

                    log.d("silentSignIn()");

                    GoogleSignInResult result = null;

                    log.d("getEligibleSavedSignInResult()");
                    Objects.requireNonNull(options, "null reference");

                    GoogleSignInOptions savedOptions;
                    Storage store =
                            Storage.getInstance(context);
                    // The saved options are read while holding the lock on the shared Storage
                    // instance.
                    synchronized (store)
                    {
                        savedOptions = store.getSavedDefaultGoogleSignInOptions();
                    }

                    if (savedOptions != null)
                    {
                        // A saved sign-in is reused only if the accounts match, the request does
                        // not ask for a server auth code, the ID token settings are compatible, and the saved
                        // scopes cover every requested scope.
                        boolean canUseSavedSignIn =
                                ((savedOptions.getAccount() == null) ? (options.getAccount() == null) :
                                        savedOptions.getAccount().equals(options.getAccount()));

                        if (canUseSavedSignIn)
                        {
                            canUseSavedSignIn = !options.isServerAuthCodeRequested();
                            if (canUseSavedSignIn)
                            {
                                canUseSavedSignIn = !options.isIdTokenRequested() || (savedOptions.isIdTokenRequested() &&
                                        com.google.android.gms.common.internal.Objects.equal(options.getServerClientId(), savedOptions.getServerClientId()));
                                if (canUseSavedSignIn)
                                {
                                    // Example: saved scopes {games lite, email} cover a request
                                    // for {games lite}, so the saved sign-in is reused. A request
                                    // that adds one more scope is not covered, so it falls through
                                    // to the silent call.
                                    canUseSavedSignIn = new HashSet<>(savedOptions.getScopes()).containsAll(new HashSet<>(options.getScopes()));
                                }
                            }
                        }

                        if (canUseSavedSignIn)
                        {
                            GoogleSignInAccount savedAccount;
                            store = Storage.getInstance(context);
                            synchronized (store)
                            {
                                savedAccount = store.getSavedDefaultGoogleSignInAccount();
                            }

                            // A saved account for which isExpired() is true is not reused.
                            if ((savedAccount != null) && !savedAccount.isExpired())
                            {
                                result =
                                        new GoogleSignInResult(savedAccount, Status.RESULT_SUCCESS);
                            }
                        }
                    }

                    OptionalPendingResultImpl local;
                    if (result != null)
                    {
                        log.d("Eligible saved sign in result found");
                        // The saved result goes into a pending result that is already complete, so
                        // all three paths feed the same listener chain below.
                        BasePendingResult backgroundTask =
                                new ImmediatePendingResult<>(api);
                        backgroundTask.setResult(result);
                        local = new OptionalPendingResultImpl<>(backgroundTask);
                    }
                    else
                    {
                        if (quiet)
                        {
                            // The quiet path makes no network call. Its failure status comes back
                            // through the same wrapper.
                            Status innerStatus =
                                    new Status(4, null);
                            GoogleSignInResult backgroundResult =
                                    new GoogleSignInResult(null, innerStatus);
                            BasePendingResult backgroundTask = new ImmediatePendingResult<>(api);
                            backgroundTask.setResult(backgroundResult);
                            local = new OptionalPendingResultImpl<>(backgroundTask);
                        } else {
                            log.d("trySilentSignIn()");
                            // The silent call runs through the client's API, and its pending
                            // result is wrapped like the other two paths.
                            SilentSignInCall task = new SilentSignInCall(api, context, options);

                            api.googleApi.execute(0, task);
                            local = new OptionalPendingResultImpl<>(task);
                        }
                    }

                    // The converter pulls the account out of the sign-in result, and
                    // PendingResultTaskListener completes the task source once a status arrives.
                    PendingResultUtil.ResultConverter waitFunction = GoogleSignInClient.ACCOUNT_CONVERTER;
                    TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
                    local.addStatusListener(new PendingResultTaskListener(local, taskCompletionSource, waitFunction));
                    // SignInCallback receives the result of whichever path was taken: saved, quiet or
                    // silent.
                    taskCompletionSource.getTask().addOnCompleteListener(new SignInCallback(this));
                }
            }

        }

        /**
         * Runs for a stored account and, through the callbacks, after sign-in. Billing is told
         * whether or not activityRef is set. signingIn is cleared last on every path.
         */
        public final void onAccountReady(GoogleSignInAccount account)
        {
            account.getGrantedScopes().toString();

            if (FeralGooglePlayServices.this.activityRef != null)
            {
                Set<Scope> assigned;
                assigned = account.getGrantedScopes();

                // With the games lite scope, the current player is loaded and the result goes to
                // SignInResultCallback. Without it, success with an empty string is reported to
                // the activity at once.
                if (assigned.contains(Games.SCOPE_GAMES_LITE))
                {
                    FeralGameActivity signInActivity =
                            FeralGooglePlayServices.this.activity;

                    Games.GamesOptions.Builder builder =
                            new Games.GamesOptions.Builder(null, null);
                    // The games options are built for the account that just signed in.
                    builder.googleSignInAccount = account;
                    builder.sdkVariant = 1052947;

                    Games.GamesOptions gamesOptions =
                            builder.build();
                    GoogleApi<Games.GamesOptions> gamesClient =
                            new PlayersClient(signInActivity, gamesOptions);

                    TaskApiCall.Builder methodInvocationBuilder = new TaskApiCall.Builder<>();
                    methodInvocationBuilder.remoteCall = new LoadCurrentPlayerCall();

                    gamesClient.execute(0, methodInvocationBuilder.build()).addOnCompleteListener(new SignInResultCallback(this));
                } else {
                    ((FeralGameActivity) FeralGooglePlayServices.this.activityRef).onPlayServicesStatus(true, "");
                }
            }
            if (FeralGooglePlayServices.this.billingServices != null)
            {
                FeralGooglePlayServices.this.billingServices.onPlayServicesConnected();
            }

            this.signingIn = false;
        }
    }
}
