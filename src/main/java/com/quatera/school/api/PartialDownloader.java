/*
 * Downloads one URL into a local file in ranged chunks of at most 5 MiB, saving each chunk as a
 * numbered part file so that a later connect resumes after the parts already on disk. connect adds
 * up the existing parts, then download requests the next range. Its response handler writes the
 * part and either requests the next one or joins all parts into the target file while computing an
 * MD5 hash. Every result reaches the subclass through wrappedOnComplete or wrappedOnFailure, which
 * then call end to mark the state ended and run onEnd.
 */
package com.quatera.school.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;
import com.quatera.school.logic.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract public class PartialDownloader implements HttpClient {
    /**
     * Limit checked in connect: 64 * 1024 * 1024 * 2 = 134,217,728 bytes (128 MiB), a product that
     * still fits in int before widening to long.
     */
    private static final long MAX_CONTENT_LENGTH = 64 * 1024 * 1024 * 2;
    static final String PART_DIRECTORY_ROOT = "school/download";

    /**
     * Size of each Range request and of the direct buffer that holds one response: 5 * 1024 * 1024
     * = 5,242,880 bytes.
     */
    private static final int RANGE_SIZE = 5 * 1024 * 1024;
    private final State state = new State();
    private final Progress progress = new Progress();
    private final byte[] buffer = new byte[4 * 1024];

    private final String url;

    /**
     * Holds one whole range response before it is written to its part file; allocated once at
     * RANGE_SIZE and reused for every part.
     */
    private final ByteBuffer directBuffer;
    private final FileHandle fileHandle;
    private final FileHandle partDir;
    private Runnable onEnd;

    public PartialDownloader(String url, long contentLength, FileHandle fileHandle, FileHandle partDir) {
        this.url = url;
        this.progress.total = contentLength;

        this.fileHandle = fileHandle;

        // Parts of different targets are kept apart by a folder named after the hex hash code of
        // the file handle, e.g. hash code 255 gives folder ff.
        this.partDir = partDir.child(PART_DIRECTORY_ROOT).child(Integer.toHexString(fileHandle.hashCode()));

        this.directBuffer = BufferUtils.newByteBuffer(RANGE_SIZE);
    }

    @Override
    public void connect(Environment env) {
        // With no network it fails at once with code -1 and a null body, before any part file is
        // read.
        if (!HttpUtil.isNetworkAvailable(env)) {
            wrappedOnFailure(-1, null);
            return;
        }
        if (progress.total > MAX_CONTENT_LENGTH) {
            Logger.debug("Too large to receive. Content-Length " + progress.total);
            wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
            return;
        }

        // find files already downloaded
        int partNo = 0;
        // Walks part0, part1 and so on while each file exists, adding its length to received; when
        // the loop stops, partNo is the first missing index, the next part to fetch.
        for (File partialFile = getPartFile(partNo).file(); partialFile.exists(); partNo++, partialFile = getPartFile(partNo).file()) {
            Logger.debug("Skip download part" + partNo + " of " + url);
            progress.received += partialFile.length();

            // When the parts on disk cover the whole content, partNo is the last existing part and
            // no request is made. E.g. a 12 MiB total with parts of 5, 5 and 2 MiB matches at
            // partNo 2.
            if (progress.received == progress.total) {
                Logger.debug("Already downloaded.");
                byte[] hash;
                try {
                    hash = concatenate(partNo);
                } catch (NoSuchAlgorithmException | IOException e) {
                    Logger.debug("Failed to concatenate partial files." , e);
                    wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                    return;
                }
                wrappedOnComplete(progress.total, hash);
                return;
            }
        }
        Logger.debug(String.format("previous downloaded:%d/%d", progress.received, progress.total));

        download(partNo);
    }

    /**
     * Concatenate partial files to a single file.
     * @param max last part's number
     * @return MD5 digest of the file's content
     */
    private byte[] concatenate(int max) throws NoSuchAlgorithmException, IOException {
        // DigestInputStream feeds the digest as each part is read, so the MD5 covers the joined
        // bytes in part order without reading the output file again.
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        // write(false) truncates any existing target, so it ends up holding only the parts joined
        // here.
        OutputStream out = fileHandle.write(false);
        try {
            for (int i = 0; i <= max; i++) {
                final FileHandle partial = getPartFile(i);
                DigestInputStream in = new DigestInputStream(partial.read(), digest);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // Deleting each part once copied means a finished download leaves no parts for the
                // next connect to find.
                partial.delete();
            }
        } finally {
            out.close();
        }

        return digest.digest();
    }

    private void download(final int partNo) {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(PackageType.serverUrl(url));
        httpRequest.setTimeOut(60000);
        {
            long restSize = (progress.total - progress.received);
            // min caps the size at RANGE_SIZE, so the int cast cannot overflow; with 2,000,000
            // bytes left, the request is for 2,000,000 bytes.
            int reqSize = (int) Math.min(RANGE_SIZE, restSize);
            httpRequest.setHeader("Range", getRangeHeaderString(reqSize));
        }

        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void handleHttpResponse(Net.HttpResponse resp) {
                final int status = resp.getStatus().getStatusCode();
                Logger.debug("status: " + status);
                // Integer division accepts every status from 200 to 399: 206 / 200 = 1 passes,
                // while 404 / 200 = 2 fails with the status as error code.
                if (status / 200 != 1) {
                    wrappedOnFailure(status, StreamUtils.EMPTY_BYTES);
                    return;
                }
                Logger.debug("Content-Range: " + resp.getHeader("Content-Range"));

                try {
                    InputStream in = resp.getResultAsStream();
                    try {
                        ((Buffer) directBuffer).clear();
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            BufferUtils.copy(buffer, 0, directBuffer, bytesRead);
                            ((Buffer) directBuffer).position(directBuffer.limit());
                            // received grows with every chunk read, so process reports progress
                            // during the read.
                            progress.received += bytesRead;
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to load response to memory.", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }

                try {
                    // The part file is created only after the whole response is in memory, so a
                    // failed read never creates it.
                    FileChannel out = ((FileOutputStream)getPartFile(partNo).write(false)).getChannel();
                    try {
                        ((Buffer) directBuffer).flip();
                        out.write(directBuffer);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to write part"+ partNo +" of " + fileHandle.name() + ".", e);
                    wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
                    return;
                }

                // The next part is requested from inside this handler, so parts are fetched one
                // after another.
                if (progress.received < progress.total) {
                    download(partNo + 1);
                } else {
                    byte[] hash;
                    try {
                        hash = concatenate(partNo);
                    } catch (NoSuchAlgorithmException | IOException e) {
                        Logger.debug("Failed to concatenate partial files." , e);
                        wrappedOnFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                        return;
                    }
                    wrappedOnComplete(progress.received, hash);
                }
            }
        };

        Logger.debug("Start download part" + partNo + " of " + url);
        Gdx.net.sendHttpRequest(httpRequest, handler);
    }

    /**
     * Builds an inclusive range from received: received 5,242,880 with size 5,242,880 gives
     * bytes=5242880-10485759.
     */
    private String getRangeHeaderString(int restSize){
        return "bytes=" + progress.received +"-" + (progress.received + restSize - 1);
    }

    /**
     * For a target named a.bin and part 3 this resolves to a.bin.part3 inside partDir.
     */
    FileHandle getPartFile(int partNo) {
        return partDir.child(fileHandle.name() + ".part" + partNo);
    }

    @Override
    public final void process() {
        inProgress(progress.received, progress.total);
    }

    @Override
    public void setOnEnd(Runnable r) {
        this.onEnd = r;
    }

    @Override
    public ResultState getResultState() {
        // Only the network error flag set by failed is passed on; the other fields are constant.
        return new ResultState(state.networkError, null, false, 0);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * ended lets ResponseHandler ignore failed or cancelled calls that arrive after a result was
     * delivered.
     */
    private void end() {
        state.ended = true;
        if (onEnd != null) {
            onEnd.run();
        }
    }

    /**
     * end runs in finally, so the end state and onEnd happen even if the subclass callback throws.
     */
    private void wrappedOnFailure(int errorCode, byte[] responseBody) {
        try {
            onFailure(errorCode, responseBody);
        } finally {
            end();
        }
    }

    private void wrappedOnComplete(long length, byte[] hash) {
        try {
            onComplete(length, hash);
        } finally {
            end();
        }
    }

    abstract public void inProgress(long received, long contentLength);

    abstract public void onComplete(long contentLength, byte[] hash);

    /**
     * Shared failure handling for range requests: failed also marks a network error, and both
     * methods report -2 unless the download has already ended.
     */
    private abstract class ResponseHandler implements Net.HttpResponseListener {
        @Override
        public void failed(Throwable t) {
            Logger.debug(url + " failed", t);
            if (state.ended) {
                return;
            }
            // ネットワークエラー
            state.networkError = true;
            wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
        }

        @Override
        public void cancelled() {
            Logger.debug(url + " cancelled");
            if (state.ended) {
                return;
            }
            wrappedOnFailure(-2, StreamUtils.EMPTY_BYTES);
        }
    }

    /**
     * received counts bytes of resumed parts plus bytes read; total is the content length given to
     * the constructor.
     */
    private static class Progress {
        long received;
        long total;
    }

    private static class State {
        private boolean networkError = false;
        private boolean ended;
    }
}
