/*
 * Tests the use case that fetches the file list for a source id from the test server. A known id
 * returns two files with their type, resolution and URL. An unknown id comes back as a 404. The
 * helper starts the request with a callback and runs the main looper until a response arrives,
 * with a five-second limit.
 */
package com.brideno.refactor.usecase.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brideno.AppTestCase;
import com.brideno.core.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class GettingFilesVHXUseCaseTest extends AppTestCase {

    @Test
    public void filesOfAKnownVideoAndNotFoundForAnUnknownOne() {
        List<File> files = files("vhx-101").body();
        // Video vhx-101 has two files, a 360 entry first and a 720 one second.
        assertEquals(2, files.size());
        assertEquals("360", files.get(0).getType());
        assertEquals(720, files.get(1).getResolution());
        // The file URL is the test server's base from the brideno.server system property plus the
        // file's path.
        assertEquals(System.getProperty("brideno.server") + "media/vhx/vhx-101-720.mp4", files.get(1).getUrl());

        // An unknown source id arrives through onResponse with status 404, not through onFailure.
        assertEquals(404, files("vhx-gone").code());
    }

    private static Response<List<File>> files(String sourceId) {
        AtomicReference<Response<List<File>>> answer = new AtomicReference<>();
        // The callback stores a response of any status code. A transport failure is turned into an
        // AssertionError.
        new GettingFilesVHXUseCase(sourceId).execute(new Callback<List<File>>() {
            public void onResponse(Call<List<File>> call, Response<List<File>> response) {
                answer.set(response);
            }

            public void onFailure(Call<List<File>> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // The wait works like LoginCustomerTest.await: five seconds in all, about 20 ms a turn.
        long end = System.currentTimeMillis() + 5000;
        while (answer.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // idle delivers callbacks posted to the main looper, and the sleep gives the request's
            // threads time to answer.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.get();
    }
}
