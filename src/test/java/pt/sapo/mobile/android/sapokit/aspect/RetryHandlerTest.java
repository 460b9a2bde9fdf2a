/*
 * Flaky counts its own calls: fetch throws on calls 1 and 2 and returns on call 3, while send
 * throws on every call. One test expects fetch's result after three calls; the other expects
 * send's exception from the second call to reach the caller after two calls.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.annotation.RetryOnException;

/**
 * A method carrying @RetryOnException is called again after a failure, up to its number of retries.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryHandlerTest {

	static class Flaky {
		/**
		 * Counts every entry, including the failed ones; each test uses a new Flaky, so the count
		 * starts at 0.
		 */
		int calls;

		/**
		 * Calls 1 and 2 throw and call 3 returns "answer", so three attempts are needed to get the
		 * result.
		 */
		@RetryOnException(retries = 3, delay = 10)
		String fetch() {
			calls++;
			if (calls < 3) {
				throw new IllegalStateException("attempt " + calls);
			}
			return "answer";
		}

		/**
		 * With retries 2 the test expects exactly two calls in total, the second one's exception
		 * escaping.
		 */
		@RetryOnException(retries = 2, delay = 10)
		void send() throws IOException {
			calls++;
			throw new IOException("attempt " + calls);
		}
	}

	@Test
	public void failedCallsAreRetried() {
		Flaky flaky = new Flaky();

		assertEquals("answer", flaky.fetch());
		assertEquals(3, flaky.calls);
	}

	@Test
	public void theLastFailureReachesTheCaller() {
		Flaky flaky = new Flaky();
		try {
			flaky.send();
			fail("the last attempt's exception should reach the caller");
		} catch (IOException e) {
			// "attempt 2" shows the exception comes from the last call, not the first.
			assertEquals("attempt 2", e.getMessage());
		}
		assertEquals(2, flaky.calls);
	}
}
