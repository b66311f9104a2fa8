/*
 * Robolectric tests for the auth support classes. They cover parcel round trips through each
 * CREATOR, including skipping an unknown field id and rejecting a parcel without an object header;
 * ErrorResult equality, hash and text along with the ObjectUtils helpers; the resolution dialog
 * redirect for activities and fragments; ServiceAvailabilityCache reusing an earlier answer;
 * StatusExceptionFactory picking the exception type; and the transaction codes of CertDataStub.
 */
package app.auth;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.availability.ApiAvailability;
import app.parcel.SafeParcelWriter;
import app.service.Api;
import app.service.ApiError;
import app.service.ResolvableApiError;
import app.wrap.ObjectWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Writes with flags 0 and rewinds to position 0, so a CREATOR reads from the first byte
     * written.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelsRoundTripThroughTheirCreators() {
        Account account = new Account("user@example.com", "com.google");
        // A null sign-in account must come back null after the round trip.
        AccountInfo info = AccountInfo.CREATOR.createFromParcel(written(new AccountInfo(account, 3, null)));
        assertEquals(account, info.getAccount());
        assertEquals(3, info.getSessionIndex());
        assertNull(info.getSignInAccount());

        ErrorResult result = new ErrorResult(13, "network");
        assertEquals(result, ErrorResult.CREATOR.createFromParcel(written(result)));
        // A null message survives the round trip, and equality still holds with it.
        assertEquals(new ErrorResult(7, null), ErrorResult.CREATOR.createFromParcel(written(new ErrorResult(7, null))));

        // a field that the reader doesn't know is skipped
        Parcel newer = Parcel.obtain();
        // beginObjectHeader returns the header position, and finishObjectHeader fills in the
        // object's length there. Field 9 sits between fields 1 and 2 so the reader has to skip it
        // and still find field 2.
        int header = SafeParcelWriter.beginObjectHeader(newer);
        SafeParcelWriter.writeInt(newer, 1, 13);
        SafeParcelWriter.writeString(newer, 9, "added later", false);
        SafeParcelWriter.writeString(newer, 2, "network", false);
        SafeParcelWriter.finishObjectHeader(newer, header);
        newer.setDataPosition(0);
        assertEquals(result, ErrorResult.CREATOR.createFromParcel(newer));

        // Two plain ints where an object header is expected must make the CREATOR throw
        // BadParcelableException.
        Parcel other = Parcel.obtain();
        other.writeInt(42);
        other.writeInt(0);
        other.setDataPosition(0);
        try {
            ErrorResult.CREATOR.createFromParcel(other);
            fail();
        } catch (BadParcelableException expected) {
        }
    }

    @Test
    public void errorResultEqualityAndText() {
        ErrorResult result = new ErrorResult(13, "network");
        assertEquals(new ErrorResult(13, "network"), result);
        assertNotEquals(new ErrorResult(13, "other"), result);
        assertNotEquals(new ErrorResult(14, "network"), result);
        // For this instance the hash equals its code, 13.
        assertEquals(13, result.hashCode());
        assertEquals("13:network", result.toString());
        // A null message is printed as "null" after the colon.
        assertEquals("7:null", new ErrorResult(7, null).toString());

        assertTrue(ObjectUtils.equal(null, null));
        assertFalse(ObjectUtils.equal("a", null));
        // ObjectUtils.hash must agree with Arrays.hashCode over the same arguments.
        assertEquals(Arrays.hashCode(new Object[]{1, "a"}), ObjectUtils.hash(1, "a"));
        // The helper prints the object's simple class name with name=value pairs in the order they
        // were added, and a null value as null.
        assertEquals("ErrorResult{code=13, message=null}",
                ObjectUtils.toStringHelper(result).add("code", 13).add("message", null).toString());
    }

    @Test
    public void resolutionDialogStartsTheIntentAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Intent resolution = new Intent("resolve");
        // A positive click must start the resolution for result with request code 7 and dismiss
        // the dialog.
        ResolutionDialogRedirect.createForActivity(activity, resolution, 7).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(dialog.isShowing());

        // A one-element array lets the anonymous fragment record the request code, because
        // captured locals must be effectively final.
        int[] started = {0};
        LifecycleFragment fragment = new LifecycleFragment() {
            @Override
            public <T extends LifecycleCallback> T getCallbackOrNull(String tag, Class<T> type) {
                return null;
            }

            @Override
            public void addCallback(String tag, LifecycleCallback callback) {
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                started[0] = requestCode;
            }

            @Override
            public Activity getLifecycleActivity() {
                return activity;
            }

            @Override
            public boolean isCreated() {
                return true;
            }

            @Override
            public boolean isStarted() {
                return true;
            }
        };
        // Shown again because the previous click dismissed it.
        dialog.show();
        // With a null intent nothing is started (started stays 0), but the dialog is still
        // dismissed.
        ResolutionDialogRedirect.createForFragment(fragment, null, 8).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, started[0]);
        assertFalse(dialog.isShowing());
        ResolutionDialogRedirect.createForFragment(fragment, resolution, 8).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, started[0]);
    }

    @Test
    public void availabilityIsCheckedOnceAndAHigherVersionAnswersForLower() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 100;
        // Installs a fake package with versionCode 100 into Robolectric's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        ServiceAvailabilityCache cache = new ServiceAvailabilityCache(new ApiAvailability());
        // Needing 200 when 100 is installed gives SERVICE_VERSION_UPDATE_REQUIRED, while needing
        // 90 gives 0.
        assertEquals(ApiAvailability.SERVICE_VERSION_UPDATE_REQUIRED,
                cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(true, 200)));
        assertEquals(0, cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(true, 90)));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        // After the package is deleted, 90 and the lower 50 still answer 0 from the cache. 95 is
        // above every version already answered, so it is checked again and finds the service
        // missing.
        assertEquals(0, cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(true, 90)));
        assertEquals(0, cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(true, 50)));
        assertEquals(ApiAvailability.SERVICE_MISSING,
                cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(true, 95)));
        // A ServiceInfo built with false and 0 answers 0 even with the package gone.
        assertEquals(0, cache.getAvailabilityCode(RuntimeEnvironment.getApplication(), new Api.ServiceInfo(false, 0)));
    }

    @Test
    public void statusBecomesItsException() {
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A status with a resolution intent becomes a ResolvableApiError whose message is "code:
        // message"; status 8 without one is not resolvable.
        ApiError resolvable = StatusExceptionFactory.fromStatus(new Status(6, "sign in", resolution));
        assertTrue(resolvable instanceof ResolvableApiError);
        assertEquals("6: sign in", resolvable.getMessage());
        assertFalse(StatusExceptionFactory.fromStatus(new Status(8)) instanceof ResolvableApiError);
    }

    @Test
    public void certDataTransactions() throws Exception {
        ObjectWrapper<byte[]> certificate = new ObjectWrapper<>(new byte[]{1, 2});
        CertDataStub stub = new CertDataStub() {
            @Override
            public int getDataSize() {
                return 2;
            }

            @Override
            public ObjectWrapper getWrappedCertificate() {
                return certificate;
            }
        };
        // The descriptor string makes queryLocalInterface return the stub itself.
        assertSame(stub, stub.queryLocalInterface("com.google.android.gms.common.internal.ICertData"));
        Parcel reply = Parcel.obtain();
        // Code 1 writes an exception header followed by the wrapped certificate as a binder, so
        // readException must come first; code 2 writes the data size, and an unknown code 3 makes
        // transact return false.
        assertTrue(stub.transact(1, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertSame(certificate, reply.readStrongBinder());

        reply = Parcel.obtain();
        assertTrue(stub.transact(2, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(2, reply.readInt());
        assertFalse(stub.transact(3, Parcel.obtain(), Parcel.obtain(), 0));
    }
}
