package pt.sapo.mobile.android.cinema;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandIns;

/**
 * Tests that reach the stand-in servers: they run for the whole test class.
 */
public abstract class WithStandIns {

	@BeforeClass
	public static void startStandIns() throws IOException {
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns() throws IOException {
		StandIns.stop();
	}
}
