/*
 * Keeps a list of saved login accounts in memory and mirrors it to two encrypted files on external
 * storage: a primary file and a backup copy, whose names depend on the debug flag from the global
 * config. The constructor checks storage permission and then loads the list, preferring the
 * primary file and falling back to the backup. Every load and save goes through JSON conversion
 * and CipherUtil, using the key given at construction. Saves and removals rebuild the list,
 * replace the field and then persist it by writing the primary file and copying its bytes over the
 * backup. All file access is serialized on one static lock.
 */
package com.belbevo.sdk.convert;

import android.os.Environment;
import android.text.TextUtils;

import com.belbevo.sdk.bean.AccountInfo;
import com.belbevo.sdk.bean.GlobalData;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.util.CipherUtil;
import com.belbevo.sdk.util.Logger;
import com.belbevo.sdk.util.StringUtils;
import com.belbevo.sdk.util.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责认证账号存取
 */
public class AccountDatabase {

    private static final String TAG = Logger.makeLogTag("AccountDatabase");

    /**
     * Set once in the constructor from the storage permission check. When false, every read,
     * write, copy and delete is skipped and the class works on its in-memory list only.
     */
    private boolean storageAvailable;

    /**
     * Marks a saved record whose caller gave no token, so the token was copied from the existing
     * record with the same username.
     */
    private static final int TYPE_TOKEN_FILLED = 1;

    /**
     * Marks a saved record whose caller supplied its own token, which replaces the stored one.
     */
    private static final int TYPE_TOKEN_PRESENT = 2;

    /**
     * Only this many existing entries are examined when saving. Entries past this index are left
     * out of the rebuilt list, and the new record is then added in front.
     */
    private static final int MAX_ACCOUNTS = 30;

    /**
     * Newest first. It becomes null after deleteFiles, and every reader treats null as an empty
     * list.
     */
    private List<AccountInfo> accounts;

    private String encKey;

    /**
     * Static, so file reads, writes and copies are serialized across all instances in the process.
     */
    private static final byte[] lock = new byte[0];
    private static final File accountFile;
    private static final File backupFile;

    static {
        // Evaluated once when the class loads. If the global data is unavailable, the non-debug
        // file names are used.
        boolean isDebug = false;
        GlobalData globalInfo = ConfigManager.getInstance().getGlobalData(AppHelper.getContext());
        if (globalInfo != null){
            isDebug = globalInfo.isDebug();
        }
        // The primary file sits in a subdirectory of the external storage root, while the backup
        // is a dot file directly at the root.
        accountFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/miaoyou/" + (isDebug ? "miaoyouDebug.sys" : "miaoyou.sys"));
        backupFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + (isDebug ? ".mysysDebug" : ".mysys"));
    }

    /**
     * encKey and storageAvailable must be set before loadAccounts runs, because loading depends on
     * both. Only the primary file's directory is created here.
     */
    AccountDatabase(String encKey) {
        this.encKey = encKey;
        storageAvailable = PermissionHelper.hasStorageRWPermission(AppHelper.getContext());
        if (storageAvailable) {
            // 保证文件父目录存在
            if (accountFile.getParentFile() != null
                    && !accountFile.getParentFile().exists()) {
                accountFile.getParentFile().mkdirs();
            }
        }
        accounts = loadAccounts();
    }

    /**
     * 根据账号(或手机号)查询认证记录
     */
    private AccountInfo findByUsername(String account) {
        // Exact, case-sensitive match on username. The first match wins, which is the most
        // recently saved one because new records go to the front.
        if (TextUtils.isEmpty(account) || accounts == null || accounts.isEmpty()) {
            return null;
        }
        // 找到之前登录的账号
        for (AccountInfo ai : accounts) {
            if (ai.getUsername().equals(account)) {
                return ai;
            }
        }
        return null;
    }

    /**
     * 查询账密信息，优先按用户名查询，其次按手机号
     */
    public AccountInfo findAccount(String userStr, String phone) {
        // Falls back to phone only when the username lookup finds nothing, including when userStr
        // is empty. The phone is compared against getUsername as well.
        AccountInfo ai = findByUsername(userStr);
        if (ai != null) {
            return ai;
        }
        return findByUsername(phone);
    }

    /**
     * 返回认证账号列表的副本
     */
    public List<AccountInfo> getAccounts() {
        // Returns a new list, so callers cannot reorder or shrink the stored one; the AccountInfo
        // objects inside are the same instances.
        if (accounts == null) {
            return new ArrayList<AccountInfo>();
        }
        return new ArrayList<AccountInfo>(accounts);
    }

    /**
     * 读取认证列表
     */
    private List<AccountInfo> loadAccounts() {
        List<AccountInfo> accountInfos = null;
        // With no storage permission nothing is read and the result is an empty list.
        if (storageAvailable) {
            // 先读sdcard上的文件
            if (accountFile.exists() && accountFile.isFile() && accountFile.canRead()) {
                String src = readFile(accountFile);
                accountInfos = decryptAccounts(src);
            } else if (backupFile.exists() && backupFile.isFile() && backupFile.canRead()) {
                String src = readFile(backupFile);
                accountInfos = decryptAccounts(src);
            }
        }
        if (accountInfos == null) {
            accountInfos = new ArrayList<AccountInfo>();
        }
        return accountInfos;
    }


    /**
     * 保存认证记录，如果有相同账号，则删除旧记录之后重新添加
     */
    void saveAccount(AccountInfo account) {
        if (account == null) {
            return;
        }
        if (accounts == null) {
            accounts = new ArrayList<AccountInfo>();
        }
        List<AccountInfo> newAccounts = new ArrayList<AccountInfo>();
        // Rebuilds the list without the record that has the same username, merging that record's
        // data into the new one. For example, with [A, B, C] and B saved with an empty token and
        // password, B takes the old B's token and password, gets type 1, and the result is [B, A,
        // C].
        for (int i = 0; i < accounts.size() && i < MAX_ACCOUNTS; i++) {
            AccountInfo oldAccount = accounts.get(i);
            if (TextUtils.equals(account.getUsername(), oldAccount.getUsername())) {
                if (TextUtils.isEmpty(account.getToken())) {
                    account.setToken(oldAccount.getToken());
                    account.setType(TYPE_TOKEN_FILLED);
                } else {
                    account.setType(TYPE_TOKEN_PRESENT);
                }
                // A blank password likewise keeps the stored one, so a token-only save does not
                // erase it.
                if (TextUtils.isEmpty(account.getPassword())) {
                    account.setPassword(oldAccount.getPassword());
                }
            } else {
                newAccounts.add(oldAccount);
            }
        }
        // 新记录插入到最前面
        newAccounts.add(0, account);
        // Memory is updated before persisting, so the new order holds in memory even when storage
        // is unavailable or the write fails.
        accounts = newAccounts;
        persist(newAccounts);
    }


    /**
     * 删除指定的认证记录
     */
    public void removeAccount(String account) {
        // Drops every record whose username equals the argument exactly. An unknown name still
        // rewrites the files with an unchanged list.
        if (TextUtils.isEmpty(account) || accounts == null) {
            return;
        }
        if (TextUtils.isEmpty(account)) {
            return;
        }
        List<AccountInfo> newAccounts = new ArrayList<AccountInfo>();
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo ai = accounts.get(i);
            if (!ai.getUsername().equals(account)) {
                newAccounts.add(ai);
            }
        }
        accounts = newAccounts;
        persist(newAccounts);
    }

    /**
     * The backup is a byte copy of the primary file, taken after the write. If encryption returns
     * null, for example with an empty key, writeFile writes nothing and the copy repeats the
     * previous primary content.
     */
    private void persist(List<AccountInfo> accounts) {
        if (!storageAvailable) {
            return;
        }
        writeFile(encryptAccounts(accounts), accountFile);
        copyFile(accountFile, backupFile);
    }

    private String getKey() {
        return encKey;
    }

    /**
     * Serializes each record with toJson, skipping nulls, into one JSON array string and encrypts
     * it. Returns null on an empty key or any failure, which writeFile treats as nothing to write.
     */
    private String encryptAccounts(List<AccountInfo> accounts) {
        if (accounts == null || TextUtils.isEmpty(getKey())) {
            return null;
        }
        String result = null;
        try {
            JSONArray ja = new JSONArray();
            for (AccountInfo as : accounts) {
                JSONObject jo = as.toJson();
                if (jo != null) {
                    ja.put(jo);
                }
            }
            result = CipherUtil.encrypt(ja.toString(), getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverse of encryptAccounts: decrypts with the same key, parses a JSON array and maps each
     * object through AccountInfo.fromJson, dropping nulls. Returns an empty list for an empty
     * array and null on any error, so failure can be told apart from having no accounts.
     */
    private List<AccountInfo> decryptAccounts(String src) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(getKey())) {
            return null;
        }
        List<AccountInfo> result = new ArrayList<AccountInfo>();
        try {
            String value = CipherUtil.decrypt(src, getKey());
            // 解密内容含账号凭据，只记录长度
            Logger.d(TAG, "decryptAll: " + (value == null ? 0 : value.length()));
            JSONArray ja = new JSONArray(value);
            if (ja.length() == 0) {
                return result;
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject as = ja.getJSONObject(i);
                AccountInfo ai = AccountInfo.fromJson(as);
                if (ai != null) {
                    result.add(ai);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "decryptAll error: src: " + src, e);
            return null;
        }
        return result;
    }

    /**
     * Returns only the first line, which matches writeFile storing the encrypted text as one line
     * followed by a newline. Returns null when the file is absent, storage is unavailable or
     * reading fails.
     */
    private String readFile(File file) {
        if (file == null) {
            return null;
        }
        if (!file.exists() || !storageAvailable) {
            return null;
        }
        String content = null;
        synchronized (lock) {
            FileInputStream fis = null;
            InputStreamReader isr = null ;
            BufferedReader bufferedReader = null;
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                bufferedReader = new BufferedReader(isr);
                content = bufferedReader.readLine();
                bufferedReader.close();
                fis.close();
                isr.close();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Overwrites the file, creating parent directories and the file itself when needed. Returns
     * false for empty content, unavailable storage or a write error.
     */
    private boolean writeFile(String content, File file) {
        if (StringUtils.isEmpty(content) || file == null) {
            return false;
        }
        if (!storageAvailable) {
            return false;
        }
        synchronized (lock) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try {
                // 第一个参数是文件，第二个是表示是否在已存在的文件中追加内容
                FileWriter fw = new FileWriter(file, false);
                BufferedWriter bw = new BufferedWriter(fw);
                // 写入相应的字符串
                bw.write(content);
                bw.newLine();
                bw.close();
                fw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Truncates the target and then streams the source into it in 1024-byte chunks. Errors are
     * printed and nothing is returned.
     */
    private void copyFile(File sourceFile, File targetFile) {
        if (sourceFile == null || !sourceFile.exists() || targetFile == null) {
            return;
        }
        if (!storageAvailable) {
            return;
        }
        try {
            File targetDir = targetFile.getParentFile();
            if (targetDir != null && !targetDir.exists()) {
                targetDir.mkdirs();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        synchronized (lock){
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(sourceFile);
                fos = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                int byteRead;
                while ((byteRead = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteRead);
                }
                fis.close();
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * 清理SDcard上的文件
     */
    private void deleteFiles() {
        // Removes both files and sets the in-memory list to null, so later reads see no accounts
        // until the next save creates a new list.
        if (!storageAvailable) {
            return;
        }
        try {
            if (accountFile != null && accountFile.exists()) {
                accountFile.delete();
            }
            if (backupFile != null && backupFile.exists()) {
                backupFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        accounts = null;
    }

}
