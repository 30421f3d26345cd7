/*
 * Shows the signed-in account's name, nickname and avatar, and lets the user change the nickname,
 * replace the avatar, change the password or log out. The avatar path runs in steps:
 * pickAvatarImage starts a content picker, dispatchActivityResult passes the chosen image to
 * UCrop, and the crop result reaches uploadAvatar. uploadAvatar compresses the file on a
 * background task, Base64-encodes it and sends it through the account refresher. The logout,
 * upload and nickname flows share one lazily created progressDialog. Each sets that dialog
 * non-cancelable before showing it, and dismissProgress undoes this when the server replies.
 */
package com.oe.platform.android.styles.sim

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.oe.platform.android.ResourceIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.callback.BoolCallback
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AccountValidator
import com.oe.platform.android.util.BluetoothLocationHelper
import com.oe.platform.android.util.FileUtils
import com.oe.platform.android.util.NetworkUiHelper
import com.oe.platform.android.util.UiUtils
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.TintedProgressDialog
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.api.Account
import com.ws.a.message.MessageSender
import com.ws.net.message.AccountProfile
import com.ws.net.message.AvatarUpdateInfo
import com.ws.net.message.ResponseStatus
import com.ws.net.message.UserInfo
import com.ws.datachannel.DataChannel
import com.ws.up.frame.ProcMessages
import com.yalantis.ucrop.UCrop

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class UserInfoFragment : TitleBarFragment() {

    /**
     * Created on first use by whichever flow runs first and reused afterwards, so only one
     * progress dialog exists at a time.
     */
    private var progressDialog: ProgressDialog? = null

    @SuppressLint("CheckResult")
    private fun pickAvatarImage() {
        // Without a network the tap does nothing and shows no message.
        if (!BluetoothLocationHelper.isNetworkAvailable(activity)) return
        // requestEach emits one result per permission. Only a grant opens the picker, whose result
        // returns under pickImageRequestCode to dispatchActivityResult.
        com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { res ->
            if (res.granted) {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "image/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                activity?.startActivityForResult(intent, pickImageRequestCode)
            } else {
                showErrorDialog(UiUtils.getString(R.string.need_to_read_storage_for_picture))
            }
        }
    }

    private fun confirmLogout() {
        val context = activity ?: return
        // The toast call's Unit result is returned, so an offline tap shows check_internet and
        // stops.
        if (!BluetoothLocationHelper.isNetworkAvailable(context)) return UiUtils.showShortToastRes(R.string.check_internet)
        AlertDialog.Builder(context).setMessage(R.string.confirm_logout).setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
                if (progressDialog == null) {
                    progressDialog = TintedProgressDialog(getContext())
                }
                progressDialog!!.setMessage(getString(R.string.logging_out))
                progressDialog!!.setCancelable(false)
                progressDialog!!.show()
                // When the check reports true, a logout request is sent. Otherwise the progress
                // dialog is closed and a sync failure toast is shown.
                NetworkUiHelper.checkPermissionAsync(object : BoolCallback {
                    override fun onResponse(received: Boolean) {
                        if (received) {
                            val acc = Account.getInstance()
                            acc.refresher.logout(object : MessageSender() {
                                // Runs in this order: clear the local account, restart the data
                                // channels with the context, close the progress dialog on the main
                                // thread, open SimAccountFragment and reset AccountValidator.
                                override fun sendCommand(id: Int, data: ResponseStatus?) {
                                    UiUtils.postToastRes(R.string.logout_success, 0)
                                    val account = Account.getInstance()
                                    account.clear()
                                    DataChannel.getInstance().startChannels(getContext())
                                    runOnMainThread {
                                        dismissProgress()
                                    }
                                    openPage(SimAccountFragment::class.java)
                                    AccountValidator.reset()
                                }
                            })
                        } else {
                            runOnMainThread {
                                dismissProgress()
                            }
                            UiUtils.showShortToastRes(R.string.sync_net_failed)
                        }
                    }
                })
            }
        }).setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }.show()
    }

    /**
     * Restores cancelability before dismissing, reversing the setCancelable(false) that each flow
     * applies before show().
     */
    private fun dismissProgress() {
        progressDialog?.setCancelable(true)
        progressDialog?.dismiss()
    }

    private fun loadAvatar() {
        // The default avatar shows while the image loads, and DATA caches the fetched source bytes
        // on disk. requireView means this must only run while the fragment's view exists.
        Glide.with(this).load(Account.getInstance().userInfo.baseInfo.avatarUri).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.DATA)).into(requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivAvatar))
    }

    /**
     * 100 * 1024 = 102400 bytes, the upload size limit.
     */
    private val maxAvatarSize = 100 * 1024
    /**
     * Matched in dispatchActivityResult to tell picker results apart from UCrop results.
     */
    private val pickImageRequestCode = 0x5140

    @Throws(IOException::class)
    private fun shrinkAvatarFile(file: File): File? {

        // Compresses again and again until the file fits. For example, 300 KiB becomes 150 KiB,
        // which becomes 80 KiB, and that last file is returned. It returns null as soon as
        // compressWithLuban gives no file.
        return if (file.length() > maxAvatarSize) {
            val lubanFile = compressWithLuban(file)
            if (lubanFile == null) {
                null
            } else {
                shrinkAvatarFile(lubanFile)
            }
        } else {
            file
        }
    }

    private fun uploadAvatar(tmp: Uri) {
        if (progressDialog == null) {
            progressDialog = TintedProgressDialog(context)
        }
        progressDialog!!.setMessage(getString(R.string.saving_settings))
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()

        // File reading, compression and encoding run off the main thread. The progress dialog and
        // toasts are posted back with postRunnable.
        postBackgroundTask(Runnable {

            val account = Account.getInstance()

            // The cropped Uri is resolved to a filesystem path. Only files above maxAvatarSize go
            // through shrinkAvatarFile.
            var file: File? = FileUtils.getPathFromUri(context, tmp)?.let { File(it) }
            if (file!!.length() > maxAvatarSize) {
                try {
                    file = shrinkAvatarFile(file)
                } catch (e: Exception) {
                    UiUtils.showShortToastRes(R.string.operate_failed)
                    postRunnable {
                        dismissProgress()
                    }
                    return@Runnable
                }
            }
            // A null here means compression gave no output file, or the fragment had no context.
            if (file == null) {
                postRunnable {
                    dismissProgress()
                }
                return@Runnable
            }

            val inStream = FileInputStream(file)
            val outputStream = ByteArrayOutputStream()

            val bmOptions = BitmapFactory.Options()
            // With inJustDecodeBounds set, only the image header is read and no pixels are
            // allocated. That is enough to fill outMimeType, which is sent with the upload.
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, bmOptions)
            val outMimeType = bmOptions.outMimeType

            // Reads the whole file into memory in 8 KiB chunks until read returns -1.
            val buff = ByteArray(8 * 1024)
            while (true) {
                val count = inStream.read(buff)
                if (count == -1) break
                outputStream.write(buff, 0, count)
            }


            val request = AvatarUpdateInfo()
            val data = request.apply {
                // NO_WRAP produces one Base64 line with no line breaks inside it.
                this.data = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
                this.mime = outMimeType
                userId = account.userId
            }
            account.refresher.uploadAvatar(data, object : MessageSender() {
                // On SUCCESS the avatar is reloaded through Glide. Otherwise the code's message
                // and number are shown. The progress dialog closes in both cases.
                override fun sendCommandToName(id: Int, name: String?, data: ResponseStatus?) {
                    postRunnable {
                        if (id == ProcMessages.Codes.SUCCESS) {
                            UiUtils.showShortToastRes(R.string.operate_success)
                            loadAvatar()
                        } else {
                            UiUtils.showToast(ProcMessages.getMessage(id) + ": " + id)
                        }
                        dismissProgress()
                    }
                }
            })

        })
    }

    private fun showNickNameDialog(acc: Account) {
        val ctx = activity ?: return
        // Offline taps return silently, with no toast as in confirmLogout.
        if (!BluetoothLocationHelper.isNetworkAvailable(ctx)) return
        val dialog = InputDialogBuilder(ctx)
        // the nick name is held in input 2 of the dialog
        dialog.setTitle(UiUtils.getString(R.string.edit_nick_name))
                .setButtonText(Account.getInstance().userInfo.baseInfo.nickName, 2)
                .setButtonListener(object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // 1: the dialog was confirmed
                        if (which == 1) {
                            // An empty name gives input_cannot_be_empty, and a name longer than
                            // maxNickNameLength gives nick_name_too_long. For example, 64
                            // characters exceeds 63 and is rejected.
                            val nickName = dialog.getText(2)
                            @StringRes
                            val message = when {
                                TextUtils.isEmpty(nickName) -> R.string.input_cannot_be_empty
                                nickName.length > maxNickNameLength -> R.string.nick_name_too_long
                                else -> null
                            }
                            // Returning here skips di.dismiss() below, so this listener leaves the
                            // dialog open for correction.
                            if (message != null) return UiUtils.showShortToastRes(message)

                            // Only baseInfo is filled, with just the nickname. extendInfo and
                            // loginInfo are sent as null.
                            val profile = AccountProfile()
                            profile.extendInfo = null
                            profile.loginInfo = null

                            val baseInfo = UserInfo.BaseInfo()
                            baseInfo.nickName = nickName
                            profile.baseInfo = baseInfo

                            if (progressDialog == null) {
                                progressDialog = TintedProgressDialog(ctx)
                            }
                            progressDialog!!.setMessage(UiUtils.getString(R.string.saving_settings))
                            progressDialog!!.setCancelable(false)
                            progressDialog!!.show()


                            acc.refresher.updateUserInfo(acc.userId, profile, object : MessageSender() {
                                override fun sendCommandToChannel(id: Int, channelResult: UserInfo?, data: ResponseStatus?) {
                                    postRunnable {
                                        if (id == ProcMessages.Codes.SUCCESS) {
                                            UiUtils.showShortToastRes(R.string.operate_success)

                                            // On success the label is set from the typed value
                                            // rather than reread from Account.
                                            requireView().findViewById<TextView>(ResourceIds.ViewIds.tvNickName).text = nickName
                                        } else {
                                            UiUtils.showShortToastRes(R.string.operate_failed)
                                        }
                                        dismissProgress()
                                    }
                                }
                            })

                        }
                        // Reached for every button except a confirm that failed validation.
                        di.dismiss()
                    }
                }).show()
    }

    @Throws(IOException::class)
    private fun compressWithLuban(file: File?): File? {
        // Returns null when the fragment is detached, which makes shrinkAvatarFile return null.
        val ctx = context ?: return null
        // Luban writes into the app cache directory and returns a list, of which only the first
        // file is used.
        return top.zibin.luban.Luban.with(ctx).load(file).setTargetDir(ctx.cacheDir.absolutePath).get()[0]
    }

    /**
     * The title bar is the llTitle layout in this fragment's view. It is null before the view
     * exists.
     */
    override fun createTitleBar(): ViewGroup? = updateDivider()

    protected fun updateDivider(): LinearLayout? = view?.findViewById<LinearLayout>(ResourceIds.ViewIds.llTitle)

    /**
     * The frag_sim_user_info root must be a LinearLayout for this cast to succeed.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout? {

        return inflater.inflate(R.layout.frag_sim_user_info, container, false)
                as LinearLayout
    }

    override fun onContentCreated(contentView: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(contentView, savedInstanceState)

        requireView().findViewById<TintImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener { popBack() }

        val account = Account.getInstance()
        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llNickName).setOnClickListener {
            showNickNameDialog(account)
        }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvAccount).text = account.userName
        val nickName = account.userInfo.baseInfo.nickName
        // An empty or null nickname is shown as the none string.
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvNickName).text = if (TextUtils.isEmpty(nickName)) UiUtils.getString(R.string.none) else nickName

        loadAvatar()

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llPwd).setOnClickListener {
            val bundle = Bundle()
            // Opens PasswordFragment with mode set to changeMode, keeping this page in the back
            // stack.
            bundle.putInt("mode", (PasswordFragment.Companion as PasswordFragment.Companion).changeMode)
            openPageKeepBack(PasswordFragment::class.java, bundle)
        }
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tvLogout).setOnClickListener {
            confirmLogout()
        }

        requireView().findViewById<LinearLayout>(ResourceIds.ViewIds.llAvatar).setOnClickListener {
            pickAvatarImage()
        }

        // If the current avatar is in the image cache, tapping it crops that copy directly.
        // Otherwise it falls back to the picker.
        requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivAvatar).setOnClickListener {
            val acc = Account.getInstance()
            val file = UiUtils.getCachedImageFile(acc.userInfo.baseInfo.avatarUri)
            if (file == null) pickAvatarImage()
            else {
                val act = activity
                if (act != null) {
                    // The timestamp in the name gives each crop its own output file. The result is
                    // square and at most 512 by 512.
                    UCrop.of(Uri.fromFile(file), Uri.fromFile(File(act.cacheDir, "tempAvatar${System.currentTimeMillis()}.jpg")))
                            .withAspectRatio(1f, 1f)
                            .withMaxResultSize(512, 512)
                            .start(act)
                }
            }
        }
    }

    /**
     * Both request codes report true as handled, even when the result is cancelled or empty. Any
     * other code goes to the superclass.
     */
    override fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == pickImageRequestCode) {
            // A picked image goes straight into a square crop, with its result returned under
            // UCrop.REQUEST_CROP.
            if (data != null && resultCode == Activity.RESULT_OK) {
                val result = data.data
                if (result != null && resultCode == Activity.RESULT_OK) {
                    val act = activity
                    if (act != null) {
                        UCrop.of(result, Uri.fromFile(File(act.cacheDir, "tempAvatar${System.currentTimeMillis()}.jpg")))
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(512, 512)
                                .start(act)
                    }
                }
            }
            return true
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // A successful crop with an output Uri starts uploadAvatar. An OK result with no
            // output shows a failure toast.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = UCrop.getOutput(data)
                if (result == null) {
                    UiUtils.showShortToastRes(R.string.operate_failed)
                    return true
                }
                uploadAvatar(result)
            }
            return true
        }
        return super.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Nicknames longer than 63 characters are rejected in showNickNameDialog.
     */
    private val maxNickNameLength = 63

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isNetworkCheckEnabled(): Boolean = false
}
