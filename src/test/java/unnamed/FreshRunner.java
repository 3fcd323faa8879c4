package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so the game's static state starts as in a new process,
 * and ends the game loop and the network thread that the test started.
 */
public class FreshRunner extends RobolectricTestRunner {
	private static final AtomicInteger count = new AtomicInteger();

	public FreshRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("fresh.Sandbox" + count.incrementAndGet()).build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Class<?> game = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("unnamed.GameClient");
			game.getField("gameThread").set(null, null);
			Object net = game.getField("netConnection").get(null);
			if (net != null)
				net.getClass().getMethod("stop").invoke(net);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.afterTest(method, bootstrappedMethod);
	}
}
