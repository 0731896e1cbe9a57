/*
 * Runs one resumable HTTP download for a DownloadTask, writing into a temporary file and renaming
 * it to the final path once the whole body has been read. execute drives the work: it restores
 * progress from a stored DownloadRecord, connects through the component's policy and follows
 * redirects, and checks whether the response is partial content (206). It then streams 4 KiB
 * chunks into the file and stores progress at intervals. The fields hold state shared between
 * execute and its helpers, so the helpers depend on values that execute sets first. Cancel and
 * pause are polled from the task's status between steps.
 */
package unnamed;

import com.downloader.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Downloads the data from server and writes to the file.
 */
public class DownloadWorker {

    /**
     * Supplies the URL, paths, id and byte counters; execute and the helpers read and update its
     * downloaded and total bytes directly.
     */
    public final DownloadTask task;

    /**
     * Reassigned in execute and again by prepareResume on reconnect; closeQuietly closes whichever
     * response is current.
     */
    public HttpResponse2 response;
    public InputStream inputStream;
    /**
     * Temporary path set by execute; deletePartialFile needs it set first.
     */
    public String filePath;
    public int responseCode;
    public SeekableSink fileSink;
    /**
     * True only for a 206 response; it decides whether progress goes to the record store and
     * whether the temp file is kept on error.
     */
    public boolean isPartial;
    public long totalLength;
    /**
     * lastSaveTime and lastSaveOffset start at 0 and mark the last sync, as used by syncIfNeeded.
     */
    public long lastSaveTime;
    public long lastSaveOffset;
    /**
     * ETag header of the current response; it is compared with the stored record's tag and saved
     * with new records.
     */
    public String etag;

    public DownloadWorker(DownloadTask action) {
        this.task = action;
    }

    public static DownloadWorker create(DownloadTask action) {
        return new DownloadWorker(action);
    }

    /**
     * Closes the response, then the stream, then syncs and closes the sink. Each step catches its
     * own exception so the later ones still run, and the finally block closes the sink even if the
     * sync throws.
     */
    public final void closeQuietly(SeekableSink target) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (target != null) {
            try {
                syncFile(target);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    target.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins lines without separators, so "a\nb" becomes "ab". A read error stops reading and
     * returns the text gathered so far, and a null stream gives an empty string.
     */
    public final String readAsString(InputStream inputStream) {
        StringBuilder str = new StringBuilder();
        if (inputStream != null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                for (String line = null; (line = reader.readLine()) != null;) {
                    str.append(line);
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (NullPointerException | IOException e) {
                    }
                }
            }
        }
        return str.toString();
    }

    /**
     * Stores totalLength rather than the task's total, together with the task's current downloaded
     * bytes and the current time.
     */
    public final void saveRecord() {
        DownloadRecord record = new DownloadRecord();
        record.setId(task.getDownloadId());
        record.setUrl(task.getUrl());
        record.setETag(etag);
        record.setDirPath(task.getDirPath());
        record.setFileName(task.getFileName());
        record.setDownloadedBytes(task.getDownloadedBytes());
        record.setTotalBytes(totalLength);
        record.setLastModifiedAt(System.currentTimeMillis());
        DownloadComponents.getInstance().getHandler().insert(record);
    }

    public final void deletePartialFile() {
        File partialFile = new File(filePath);
        if (partialFile.exists()) {
            partialFile.delete();
        }
    }

    public final DownloadRecord loadRecord() {
        return DownloadComponents.getInstance().getHandler().find(task.getDownloadId());
    }

    /**
     * Reports a change only when both the new and the stored ETag exist and differ; a missing tag
     * on either side counts as unchanged.
     */
    public final boolean hasEtagChanged(DownloadRecord record) {
        return etag != null && record != null && record.getETag() != null && !record.getETag().equals(etag);
    }

    /**
     * On a 416 response or a changed ETag, drops the stored record and the temp file, resets both
     * byte counts to 0, opens a fresh connection and refreshes responseCode, then returns true.
     */
    public final boolean prepareResume(DownloadRecord record) throws IOException, IllegalAccessException {
        boolean reconnect = false;
        if (responseCode == 416 || hasEtagChanged(record)) {
            reconnect = true;
            if (record != null) {
                removeRecord();
            }
            deletePartialFile();
            task.setDownloadedBytes(0);
            task.setTotalBytes(0);

            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Repeats execute's connect-and-redirect sequence for the new response.
            response = DownloadComponents.getInstance().getPolicy();
            response.connect(task);
            response = DownloadUtils.resolveRedirects(response, task);
            responseCode = response.getResponseCode();
        }
        return reconnect;
    }

    /**
     * Accepts 200 through 299; for example, 206 passes and 301 does not.
     */
    public final boolean isSuccessCode() {
        return responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    public final void removeRecord() {
        DownloadComponents.getInstance().getHandler().remove(task.getDownloadId());
    }

    /**
     * Each outcome is signalled on the returned holder: setActive for cancel, setVisible for
     * pause, setEnabled for completion, and setTarget with a LoadResult for HTTP or I/O errors.
     */
    public FlagHolder2 execute() {
        FlagHolder2 result = new FlagHolder2();
        // Status is checked before any work and again after each blocking step, so a status change
        // takes effect at the next check.
        if (task.getStatus() == Status.CANCELLED) {
            result.setActive(true);
            return result;
        }
        if (task.getStatus() == Status.PAUSED) {
            result.setVisible(true);
            return result;
        }

        boolean reconnect;
        DownloadRecord record;

        try {
            task.prepare();
            filePath = DownloadUtils.getTempPath(task.getDirPath(), task.getFileName());
            File file = new File(filePath);
            record = loadRecord();
            // if file is deleted by the user
            if (record != null) {
                // A stored record is used only while its temp file still exists; otherwise the
                // record and the counts are cleared, so the download starts from zero.
                if (file.exists()) {
                    task.setTotalBytes(record.getTotalBytes());
                    task.setDownloadedBytes(record.getDownloadedBytes());
                } else {
                    removeRecord();
                    task.setDownloadedBytes(0);
                    task.setTotalBytes(0);
                    record = null;
                }
            }

            response = DownloadComponents.getInstance().getPolicy();
            response.connect(task);
            if (task.getStatus() == Status.CANCELLED) {
                result.setActive(true);
                return result;
            }
            if (task.getStatus() == Status.PAUSED) {
                result.setVisible(true);
                return result;
            }
            response = DownloadUtils.resolveRedirects(response, task);
            responseCode = response.getResponseCode();
            // Read before prepareResume, which compares it with the stored record.
            etag = response.getResponseHeader("ETag");

            reconnect = prepareResume(record);

            // A non-2xx response ends the run with the error body, headers and code. This check
            // comes after prepareResume, so a 416 gets one reconnect first.
            if (!isSuccessCode()) {
                LoadResult resultError = new LoadResult();
                resultError.setActive(true);
                resultError.setMessage(readAsString(response.getErrorStream()));
                resultError.setParams(response.getHeaderFields());
                resultError.setCode(responseCode);
                result.setTarget(resultError);
                return result;
            }


            // When the response is not 206, the temp file, the record and the counters are
            // discarded below, so writing starts at byte 0.
            updatePartialFlag();

            // Total length
            totalLength = task.getTotalBytes();
            if (!isPartial) {
                deletePartialFile();
                if (record != null) {
                    removeRecord();
                }
                task.setDownloadedBytes(0);
                task.setTotalBytes(0);
                totalLength = 0;
            }
            // Falls back to the response's content length when no total is known, for example on a
            // fresh download or one that was just reset.
            if (totalLength == 0) {
                totalLength = response.getContentLength();
                task.setTotalBytes(totalLength);
            }

            // A new record is written only for a partial download that has none yet or that just
            // reconnected; otherwise the existing record is kept and syncFile updates it.
            if (isPartial && (reconnect || record == null)) {
                saveRecord();
            }

            if (task.getStatus() == Status.CANCELLED) {
                result.setActive(true);
                return result;
            }
            if (task.getStatus() == Status.PAUSED) {
                result.setVisible(true);
                return result;
            }
            task.notifyStarted();
            inputStream = response.getInputStream();

            byte[] buff = new byte[4096];
            int byteCount;

            boolean append = file.exists();

            // When the parent directory is missing it is created first, and the file is created
            // only if mkdirs succeeds.
            if (!append) {
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    if (file.getParentFile().mkdirs()) {
                        file.createNewFile();
                    }
                } else {
                    file.createNewFile();
                }
            }

            // random access
            fileSink = RandomFileWriter.open(file);
            // A resume continues at the saved offset; for example, with 10,000 stored bytes the
            // next chunk lands at offset 10,000.
            if (isPartial && task.getDownloadedBytes() != 0) {
                fileSink.seek(task.getDownloadedBytes());
            }

            if (task.getStatus() == Status.CANCELLED) {
                result.setActive(true);
                return result;
            }
            if (task.getStatus() == Status.PAUSED) {
                result.setVisible(true);
                return result;
            }
            while ((byteCount = inputStream.read(buff, 0, buff.length)) != -1) {
                fileSink.write(buff, 0, byteCount);
                // The count is raised right after each write and before syncIfNeeded reads it, so
                // a sync records exactly the bytes written.
                task.setDownloadedBytes(task.getDownloadedBytes() + byteCount);
                checkStatus();
                syncIfNeeded(fileSink);
                if (task.getStatus() == Status.CANCELLED) {
                    result.setActive(true);
                    return result;
                }
                if (task.getStatus() == Status.PAUSED) {
                    // On pause the sink is synced at once, so the stored progress matches the
                    // bytes written before returning.
                    syncFile(fileSink);
                    result.setVisible(true);
                    return result;
                }
            }

            // The rename moves the temp file to its final path; only after it is a partial
            // download's record removed.
            String chs = DownloadUtils.getPath(task.getDirPath(), task.getFileName());
            DownloadUtils.renameFile(filePath, chs);
            result.setEnabled(true);
            if (isPartial) {
                removeRecord();
            }

        } catch (IOException | IllegalAccessException e) {
            // On an error the temp file is kept only when the response was partial, so a later run
            // can resume from it.
            if (!isPartial) {
                deletePartialFile();
            }
            LoadResult resultError = new LoadResult();
            resultError.setComplete(true);
            resultError.setError(e);
            result.setTarget(resultError);
        } finally {
            // Runs on every exit, early returns included, closing the response and stream and
            // syncing the sink if it was opened.
            closeQuietly(fileSink);
        }
        return result;
    }

    public final void updatePartialFlag() {
        // 206: the server accepted the range request
        isPartial = responseCode == HttpURLConnection.HTTP_PARTIAL;
    }

    public final void checkStatus() {
        if (task.getStatus() == Status.QUEUED) {
            // no action is taken for queued tasks
        }
    }

    /**
     * Calls the sink's start; if that throws, progress is not stored. For a partial download the
     * handler then receives the downloaded byte count and the current time.
     */
    public final void syncFile(SeekableSink fileSink) {
        try {
            fileSink.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (isPartial) {
            DownloadComponents.getInstance().getHandler().updateProgress(task.getDownloadId(), task.getDownloadedBytes(), System.currentTimeMillis());
        }
    }

    public final void syncIfNeeded(SeekableSink target) {
        long bytesSync = task.getDownloadedBytes();
        long timestamp = System.currentTimeMillis();
        long writtenSinceSync = bytesSync - lastSaveOffset;
        long timeSinceSync = timestamp - lastSaveTime;
        // Syncs only when more than 65,536 bytes and more than 2,000 ms have passed since the last
        // sync: 70,000 bytes after 2,500 ms syncs, while 70,000 bytes after 1,500 ms does not.
        if (writtenSinceSync <= 64 * 1024 || timeSinceSync <= 2000) {
            return;
        }
        syncFile(target);
        // The marks move only after a sync, so unsynced bytes keep adding up toward the next
        // threshold.
        lastSaveOffset = bytesSync;
        lastSaveTime = timestamp;
    }
}
