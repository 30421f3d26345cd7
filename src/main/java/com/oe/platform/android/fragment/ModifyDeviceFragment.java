/*
 * Lets the user rename one device or group, chosen by the shortId and isGroup arguments.
 * createContentView fills the edit box with the current name and binds the back and confirm
 * buttons. onConfirmClick submits a rename transaction for a device, or a modify transaction for a
 * group, to the local network's dispatcher and shows a progress dialog. The transaction callback
 * lands in onModifyResult, which toasts the outcome, dismisses that dialog and leaves the screen
 * only on success.
 */
package com.oe.platform.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetTrans;

public class ModifyDeviceFragment extends BaseFragment {
    private static final String TAG9 = "e";
    /**
     * Chooses between the device rename and group modify transactions; read from the arguments
     * with a default of false.
     */
    private boolean isGroup;

    private int deviceShortId;
    private TintedProgressDialog loadingDialog;

    /**
     * Hides the keyboard through the edit box's window token before leaving, as confirm also does.
     */
    private void onCancelClick(EditText et,View v){
        AppHelper.hideKeyboard(et.getWindowToken());
        popBack();
    }

    /**
     * A blank trimmed name shows a toast. A name equal to oldName does nothing beyond hiding the
     * keyboard, so no dialog or transaction is created; for example "Lamp " against "Lamp" trims
     * to equal and is ignored.
     */
    private void onConfirmClick(EditText et,String oldName,UniId objId,View v){
        AppHelper.hideKeyboard(et.getWindowToken());

        String newName = et.getText().toString().trim();
        if(!TextUtils.isEmpty(newName)) {
            if (!newName.equals(oldName)) {
                NetTrans tran;
                if(!isGroup) {
                    tran =  new NetTrans.RenameDeviceTrans(objId, newName);
                }else{
                    tran = new NetTrans.ModifyGroupTrans(objId,newName);
                }
                tran.setCallback((t,code,failReason)->{
                    onModifyResult(t,code,failReason);
                });
                //显示加载框
                loadingDialog = new TintedProgressDialog(getActivity());
                loadingDialog.setMessage(getString(R.string.modifying));
                loadingDialog.show();

                // The rename is queued on the current network once the dialog exists, since its
                // result comes back through onModifyResult, which dismisses it.
                CoreData.getInstance().networkManager.getLocalNetwork().dispatcher.submit(tran);
            }
        }else{
            AppHelper.showToastNow(getString(R.string.name_cannot_be_null),0);
        }

    }
    /**
     * Codes other than the four listed leave toastRes at -1, so no toast appears, but the dialog
     * is still dismissed and the screen stays open unless the code is success.
     */
    private void onModifyResult(NetTrans tran, int code, String failedReason){
        int toastRes = -1;
        if(code== TransDispatcher.CODE_SUCCESS){
            toastRes = R.string.modify_success;
        }else if(code==TransDispatcher.CODE_FAILED){
            toastRes = R.string.modify_failed;
        }else if(code== TransDispatcher.CODE_TIMEOUT){
            toastRes = R.string.timeout;
        }else if(code==TransDispatcher.CODE_INTERNAL_ERROR){
            toastRes = R.string.internal_error;
        }
        if(toastRes!=-1){
            AppHelper.postToastRes(toastRes,Toast.LENGTH_SHORT);
        }
        // loadingDialog is the one created in onConfirmClick just before this transaction was
        // submitted.
        loadingDialog.dismiss();
        //返回
        if(code==TransDispatcher.CODE_SUCCESS){
            popBack();
        }
    }
    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_modify_device,container,false);

        EditText et = (EditText) contentView.findViewById(R.id.et_new_name);
        contentView.findViewById(R.id.iv_back).setOnClickListener((v)->onCancelClick(et,v));

        // A missing shortId gives -1, which is passed on to the name and id lookups.
        isGroup = getArguments().getBoolean("isGroup",false);
        deviceShortId = getArguments().getInt("shortId",-1);

        String oldName = NetworkUiHelper.getDeviceName(deviceShortId);
        et.setText(oldName);
        UniId objId = NetworkUiHelper.getUniIdOf(deviceShortId);
        // When handleNullError reports a null id, an empty LinearLayout replaces the inflated
        // view, so the confirm handler is never bound.
        if(handleNullError(objId)){
            return new LinearLayout(getActivity());
        }
        ((TextView)contentView.findViewById(com.yalantis.ucrop.R.id.title)).setText(!isGroup?R.string.modify_device_name:R.string.modify_group_name);
        // oldName and objId are captured here, so confirm compares the new name against the name
        // shown when the view was created.
        contentView.findViewById(R.id.iv_confirm).setOnClickListener((v)->onConfirmClick(et,oldName,objId,v));
        return (LinearLayout) contentView;

    }
}
