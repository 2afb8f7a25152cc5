/*
 * Decides for each task whether its APK is installed through root or through the inherited
 * ApkInstaller path, then runs that choice on a background thread. startInstall fixes
 * rootInstallable first. The background run then calls onPrepare, stops if enabled was cleared,
 * installs, maps the outcome through handleStatus, saves the task and calls onFinish. Subclasses
 * override onPrepare and handleStatus to add steps and statuses, and pass anything they do not
 * handle up to this switch.
 */
package app.download.install;

import com.download.install.ApkInstaller;

import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.prefs.PrefsFacade;
import app.util.AppContext;
import app.util.ThreadUtils;

import root.core.RootManager;
import root.core.result.RootInstallResult;

public class BaseInstaller extends ApkInstaller
{
    /**
     * Set by startInstall before the background run starts, so subclasses can read it during
     * onPrepare.
     */
    public boolean rootInstallable;
    /**
     * Subclasses clear this in onPrepare to end the run before any install and before the task is
     * saved.
     */
    public boolean enabled = true;

    public BaseInstaller(DownloadTask downloadTask)
    {
        super(downloadTask);
    }

    public void onPrepare()
    {
        if (rootInstallable)
        {
            handleStatus(17);
        }
    }

    /**
     * Root install codes above 100 each add a piece. startInstall allows root only while the piece
     * count is below 3, so a task at count 2 whose root install returns 101 reaches 3 and takes
     * the normal path next time.
     */
    public void handleStatus(Integer status)
    {
        switch (status)
        {
            case -1:
                super.startInstall();
                break;
            case 17:
                downloadTask.applyState(17);
                break;
            default:
                if (status > 100)
                {
                    downloadTask.incrementPieceCount();
                    downloadTask.applyState(4);
                } else
                {
                    downloadTask.applyState(5);
                }
                break;
        }
    }

    public void onFinish()
    {
    }

    @Override
    final public void startInstall()
    {
        String itself = AppContext.getContext().getPackageName();
        boolean isSelfInstall = downloadTask.getFileName().equals(itself);

        boolean isOpenRootInstall = (boolean) PrefsFacade.get(DownloadKeys.IS_OPEN_ROOT_INSTALL);
        boolean isIntalledRoot = RootManager.getInstance().hasRoot();
        // Root install needs root access, fewer than three pieces and the preference switched on.
        rootInstallable = isIntalledRoot & downloadTask.getPieceCount() < 3 & isOpenRootInstall;

        // A preference that is on but cannot be honoured now is switched off in stored
        // preferences.
        if (isOpenRootInstall && !rootInstallable)
        {
            PrefsFacade.set(DownloadKeys.IS_OPEN_ROOT_INSTALL, false);
        }

        // Applied after the preference update, so installing this app's own package skips root
        // without turning the preference off.
        rootInstallable = !isSelfInstall && rootInstallable;

        ThreadUtils.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                onPrepare();
                if (!enabled)
                {
                    return;
                }
                if (rootInstallable)
                {
                    // Index 1 maps to "in", 0 to "ex", and any other index leaves the location
                    // empty.
                    int optionLocation = (int) PrefsFacade.get(DownloadKeys.ROOT_INSTALL_LOCATION_INDEX);
                    String location = "";
                    if (optionLocation == 1)
                    {
                        location = "in";
                    } else if (optionLocation == 0)
                    {
                        location = "ex";
                    }

                    RootInstallResult installResult = RootManager.getInstance().installApk(downloadTask.getTargetPath(), location);
                    handleStatus(installResult.getCode());
                } else
                {
                    // normal start
                    handleStatus(-1);
                }
                TaskDatabase.updateTask(downloadTask);
                onFinish();
            }
        });
    }
}
