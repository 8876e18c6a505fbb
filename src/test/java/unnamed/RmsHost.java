package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test host for the RMS: MicroEmulator's own RecordStore over its in-memory
 * MemoryRecordStoreManager, installed into MIDletBridge without a running MIDlet,
 * plus an idle ExecutionFramework (NavigateStore registers with it at class init).
 * <p>
 * {@link #fresh()} starts from an empty "Navigate" store; {@link #restart()} drops the
 * program's store singletons and closes the store, as a new program start would, while the
 * records stay.
 */
public final class RmsHost {

    /**
     * Set once per JVM and shared by every test class.
     */
    private static RecordStoreManager manager;

    private RmsHost() {
    }

    /** Installs the host once; an emulator set by other tests is kept and only gets the RMS. */
    public static synchronized void install() {
        if (manager != null) {
            return;
        }
        final MicroEmulator previous = MIDletBridge.getMicroEmulator();
        // If another test's emulator already has an RMS, it is reused, so both see the same
        // records.
        if (previous != null && previous.getRecordStoreManager() != null) {
            manager = previous.getRecordStoreManager();
        } else {
            manager = new MemoryRecordStoreManager();
            // Proxy needs MicroEmulator to be an interface. Only getRecordStoreManager is answered
            // here; everything else goes to the previous emulator or gets a default.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                    RmsHost.class.getClassLoader(), new Class[] { MicroEmulator.class },
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            if (m.getName().equals("getRecordStoreManager")) {
                                return manager;
                            }
                            if (previous != null) {
                                return m.invoke(previous, args);
                            }
                            Class r = m.getReturnType();
                            // A proxied method with a primitive return must not get null. Boolean
                            // and int are the only ones given a value.
                            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
                        }
                    }));
        }
        // Launched only once, with no-op callbacks, because NavigateStore registers with
        // ExecutionFramework at class init.
        if (ExecutionFramework.getInstance() == null) {
            ExecutionFramework.launch(new ExecutionFramework() {
                public void terminate(Throwable anError) {
                }

                public void onInitialized() {
                }

                public void showError(String aMessage) {
                }

                public void prepare() {
                }
            });
        }
    }

    /** Like a new start of the program: store singletons dropped, RMS store closed, records kept. */
    public static void restart() throws Exception {
        install();
        // Closes the RMS store first, so the reset singletons open it again and read the stored
        // records.
        new NavigateStore().dispose();
        // These static "instance" fields must keep these names, or the reflection fails.
        clear(Registry.class, "instance");
        clear(SettingsStore.class, "instance");
        clear(RecentPlaceStore.class, "instance");
    }

    /** A new start on an empty "Navigate" store. */
    public static void fresh() throws Exception {
        // restart runs first because MIDP refuses to delete a record store that is still open.
        restart();
        try {
            RecordStore.deleteRecordStore("Navigate");
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            // nothing stored yet
        }
    }

    private static void clear(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
