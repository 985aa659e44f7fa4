package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrira.android.Clinic;
import com.obrira.android.ClinicScreens;
import com.obrira.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.clinic.ClinicServer;
import stubserver.mediktor.MediktorServer;

/**
 * The start command's runner (mvn test -Dtest=StartApp): starts the clinic API and symptom-checker
 * stand-ins, runs the launcher SplashActivity under Robolectric as a phone would, and prints the
 * screen that the app reaches: its activity class and the texts it shows. Not a test (surefire
 * runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Clinic.api();
        System.out.println("Clinic API stand-in: " + ClinicServer.start().url());
        MediktorServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Started: " + ClinicScreens.describe(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity reached = ClinicScreens.openNext(splash);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Reached: " + ClinicScreens.describe(reached));
    }
}
