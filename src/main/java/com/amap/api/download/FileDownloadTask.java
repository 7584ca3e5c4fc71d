/*
 * Downloads one target's file and later unpacks it. download() builds a SiteFetcher and a
 * ResourceUnzipper from the target, checks the network and authorization, and restarts from zero
 * when the saved file is missing or tiny. It then hands a ranged HTTP request to a RangeDownloader
 * that writes through a FileAccessor. cancel() sets a volatile flag that download() checks twice,
 * stops the range downloader or removes the task from the executor, and marks the unzip task
 * cancelled. unpackFiles() relies on the unzipper that download() created and reports start,
 * cancel, failure or finish to the unzip listener.
 */
package com.amap.api.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载任务
 * The type File downloader.
 */
 public final class FileDownloadTask extends DownloadTask implements SiteFetcher.FetchListener {
    /**
     * Supplies the URL, file name and site tag, is passed to the fetcher and as both
     * ResourceUnzipper arguments, and receives onError when setup throws.
     */
    private FetchTarget target;
    private Context context;
    Bundle extras = new Bundle();
    AMap map = null;
    private SiteFetcher fetcher;
    private ResourceUnzipper unzipper;
    /**
     * Volatile, so a cancel() running on another thread is seen by the checks inside download().
     */
    private volatile boolean cancelled = false;

    private FileDownloadTask(FetchTarget target, Context context) {
        this.target = target;
        this.context = context;
    }

    /**
     * Instantiates a new File downloader.
     * @param target  the target
     * @param context the context
     */
    public FileDownloadTask(FetchTarget target, Context context, byte b) {
        this(target, context);
    }

    @Override
    public final void download() {
        target.reset();
        try {
            String filename = target.getFileName();
            // The file is saved in the storage directory under the target's file name, and the
            // path check below rebuilds this as saveDir + separator + saveName.
            DownloadParams params = new DownloadParams(target.getUrl(), DownloadUtils.getStorageDir(context), target.getSiteTag(), filename);
            fetcher = new SiteFetcher(params, target.getUrl(), context, target);
            // Fetch callbacks from the SiteFetcher come back to this task.
            fetcher.fetchListener = this;
            // Created here so that cancel() and unpackFiles() can later reach its unzip task;
            // before download() runs, both find it null and skip unzip work.
            unzipper = new ResourceUnzipper(target, target);

            if (cancelled) {
                return;
            }
            SiteFetcher siteFetcher = fetcher;
            try {
                // With no network nothing is fetched, and only network_exception is reported.
                if (!DownloadUtils.isNetworkAvailable(siteFetcher.context)) {
                    if (siteFetcher.downloadListener != null) {
                        siteFetcher.downloadListener.onError(DownloadStatus.ErrorType.network_exception);
                    }
                    return;
                }
                // try to authorize the offline download up to three times
                if (AuthManager.authState != 1) {
                    // Up to three tries, leaving early as soon as checkAuth returns true; a
                    // throwing try is reported and the next one runs.
                    for (int i = 0; i < 3; i++) {
                        try {
                            if (AuthManager.checkAuth(siteFetcher.context, DownloadUtils.getSdkInfo())) {
                                break;
                            }
                        } catch (Throwable e) {
                            ErrorReporter.report(e, "SiteFileFetch", "authOffLineDownLoad");
                            e.printStackTrace();
                        }
                    }
                }
                // If the state is still not 1 after the retries, the download stops with
                // amap_exception.
                if (AuthManager.authState != 1) {
                    if (siteFetcher.downloadListener != null) {
                        siteFetcher.downloadListener.onError(DownloadStatus.ErrorType.amap_exception);
                    }
                    return;
                }
                String path = siteFetcher.params.saveDir + File.separator + siteFetcher.params.saveName;
                // a missing or nearly empty file is downloaded again from the start
                if (new File(path).length() < 10L) {
                    siteFetcher.restart = true;
                }
                if (siteFetcher.restart) {
                    // A result of -1 or -2 leaves endPosition as it was; any other length becomes
                    // the end of the range.
                    siteFetcher.contentLength = siteFetcher.fetchContentLength();
                    if (siteFetcher.contentLength != -1L && siteFetcher.contentLength != -2L) {
                        siteFetcher.endPosition = siteFetcher.contentLength;
                    }
                    siteFetcher.startPosition = 0L;
                }
                if (siteFetcher.downloadListener != null) {
                    siteFetcher.downloadListener.onStart();
                }
                // For example, start 0 and end 0, or a resumed file already at its end, completes
                // without any request.
                if (siteFetcher.startPosition >= siteFetcher.endPosition) {
                    siteFetcher.completeDownload();
                    return;
                }
                HttpRequest request = new DownloadRequest(siteFetcher.url);
                // Both timeouts are 1800000 ms, which is 30 minutes.
                request.connectTimeout = 1800000;
                request.readTimeout = 1800000;
                siteFetcher.rangeDownloader = new RangeDownloader(request, siteFetcher.startPosition, siteFetcher.endPosition);
                // A cancel that came after the first check found no range downloader to stop, so
                // the flag is read again now that one exists.
                if (cancelled) {
                    return;
                }
                // The writer is opened at startPosition, so a resumed download continues writing
                // from where the file left off.
                siteFetcher.fileWriter = new FileAccessor(siteFetcher.params.saveDir + File.separator + siteFetcher.params.saveName, siteFetcher.startPosition);
                siteFetcher.rangeDownloader.start(siteFetcher);
            } catch (AMapException e) {
                ErrorReporter.report(e, "SiteFileFetch", "download");
                if (siteFetcher.downloadListener != null) {
                    siteFetcher.downloadListener.onError(DownloadStatus.ErrorType.amap_exception);
                }
            } catch (IOException e) {
                if (siteFetcher.downloadListener != null) {
                    siteFetcher.downloadListener.onError(DownloadStatus.ErrorType.file_io_exception);
                }
            }

        } catch (IOException e) {
            // Failures while building the parameters or helpers are printed and reported to the
            // target.
            e.printStackTrace();
            target.onError(DownloadStatus.ErrorType.file_io_exception);
        }

    }

    public final void cancel() {
        // The flag is set first so that a download() which has not yet reached one of its checks
        // returns early.
        cancelled = true;
        // Once a fetcher exists, only its range downloader is stopped; if that downloader is not
        // built yet, the second flag check in download() ends the run.
        if (fetcher != null) {
            SiteFetcher siteFetcher = fetcher;
            if (siteFetcher.rangeDownloader != null) {
                siteFetcher.rangeDownloader.cancel();
            }
        }else {
            try {
                // Without a fetcher, download() has not built anything yet, so the task is taken
                // out of the inherited executor instead.
                if (executor != null) {
                    executor.remove(this);
                }

            } catch (Throwable e) {
                ErrorReporter.report(e, "ThreadTask", "cancelTask");
                e.printStackTrace();
            }
        }
        // Marking the unzip state makes unpackFiles() report onUnzipCancelled instead of failure
        // or finish.
        if(unzipper != null){
            ResourceUnzipper resourceUnzipper = unzipper;
            if (resourceUnzipper.task != null) {
                resourceUnzipper.task.cancelState.cancelled = true;
            }
        }
    }

    @Override
    public final void unpackFiles() {
        if (unzipper != null) {
            ResourceUnzipper resourceUnzipper = unzipper;
            if (resourceUnzipper.task != null) {
                ResourceUnzipper.UnzipTask task = resourceUnzipper.task;
                if (task != null) {
                    UnzipListener listener = task.listener;
                    if (listener != null) {
                        // Start is reported before the paths are checked, so a listener may see
                        // start followed directly by failed or cancelled.
                        listener.onUnzipStart();
                    }
                    String sourcePath = task.sourcePath;
                    String targetPath = task.targetDir;
                    if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)) {
                        File sourceFile = new File(sourcePath);
                        if (!sourceFile.exists()) {
                            if (task.cancelState.cancelled) {
                                if (listener != null) {
                                    listener.onUnzipCancelled();
                                }
                            } else if (listener != null) {
                                listener.onUnzipFailed();
                            }
                        } else {
                            // The target directory and any missing parents are created before
                            // unzipping.
                            File targetDir = new File(targetPath);
                            if (!targetDir.exists()) {
                                targetDir.mkdirs();
                            }
                            UnzipProgressListener progressListener = new UnzipProgressListener(listener);
                            try {
                                // Checked before unzip so that a cancel that is already set skips
                                // the extraction work.
                                if (task.cancelState.cancelled) {
                                    if (listener != null) {
                                        listener.onUnzipCancelled();
                                    }
                                    return;
                                }
                                // The task is passed along, and its resultInfo is what
                                // onUnzipFinished reports.
                                ResourceUnzipper.unzip(sourceFile, targetDir, progressListener, task);
                                // Checked again after unzip, so a cancel during extraction turns a
                                // finish into onUnzipCancelled.
                                if (task.cancelState.cancelled) {
                                    if (listener != null) {
                                        listener.onUnzipCancelled();
                                    }
                                } else if (listener != null) {
                                    listener.onUnzipFinished(task.resultInfo);
                                }
                            } catch (Throwable e) {
                                // An exception thrown during a cancelled unzip is reported as
                                // cancelled rather than failed.
                                if (task.cancelState.cancelled) {
                                    if (listener != null) {
                                        listener.onUnzipCancelled();
                                    }
                                } else if (listener != null) {
                                    listener.onUnzipFailed();
                                }
                            }
                        }
                    } else if (task.cancelState.cancelled) {
                        if (listener != null) {
                            listener.onUnzipCancelled();
                        }
                    } else if (listener != null) {
                        listener.onUnzipFailed();
                    }
                }
            }
        }
    }

}
