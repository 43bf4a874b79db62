package vn.braverex.coreca.libotp.Keystore;

import android.content.Context;
import android.content.SharedPreferences;

import javax.crypto.Cipher;

public class CryptoFileState {

    Context context;
    SharedPreferences pre;
    SharedPreferences.Editor edit;

    public CryptoFileState(Context context) {
        this.context = context;
        pre = context.getSharedPreferences("CryptoFile",Context.MODE_PRIVATE);
        edit = pre.edit();
    }

    public int getState(String path){
        // An untracked path counts as plaintext. Keys are absolute paths, so a moved file loses its
        // state.
        return pre.getInt(path,Cipher.DECRYPT_MODE);
    }

    public void setState(String path, int mode){
        edit.putInt(path,mode);
        edit.commit();
    }
}
