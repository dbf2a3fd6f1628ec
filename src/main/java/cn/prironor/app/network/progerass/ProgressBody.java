/*
 * Holder for ProgressRequestBody, which passes content type, length and bytes through from another
 * RequestBody while counting the bytes written and posting each running total to the callback.
 */
package cn.prironor.app.network.progerass;

import android.os.Handler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressBody {

    /**
     * Wraps an upload body and reports onProgress(total, written, done) on the handler's thread
     * as the bytes are written.
     */
    public static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final OKHttpUICallback callback;
        private final Handler handler;

        public ProgressRequestBody(RequestBody body, OKHttpUICallback callback, Handler handler) {
            this.body = body;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // Each writeTo call makes a new counting sink, so if the body is written again the
            // count restarts at 0.
            BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long current = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // done is true only when the count reaches contentLength: writes of
                            // 8192 then 1808 out of 10000 bytes post (10000, 8192, false), then
                            // (10000, 10000, true); a length of -1 never reports done.
                            callback.onProgress(total, current, current == total);
                        }
                    });
                }
            });
            body.writeTo(progressSink);
            // Pushes the last buffered bytes through the counting sink so the final progress is
            // reported.
            progressSink.flush();
        }
    }
}
