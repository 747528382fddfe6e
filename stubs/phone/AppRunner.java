// Part of the Android host stand-in (Robolectric), not of the app: the test runner that also loads the
// app's own javax.microedition and javax.wireless.messaging classes into Robolectric's sandbox, which by
// default leaves every javax.* class to the system class loader (then an app class that extends
// android.app.Activity through javax.microedition.midlet.MidletActivity would see two Activity classes).
package phone;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // javax.microedition.khronos stays with the system loader, as in the stock runner.
                boolean app = (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
                        || name.startsWith("javax.wireless.messaging.");
                return app || super.shouldAcquire(name);
            }
        };
    }
}
