package com.quatera.school.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * 端末のローカルフォルダに保存するためにユーティリティ
 */
public class StorageUtil {
    private static final String BACKUP_EXTENSION = ".bk";

    private StorageUtil() {
    }

    /**
     * 端末のセーブデータを保存する
     *
     * @param filepath ファイル名
     * @param bytes ファイルデータのバイト配列
     * @throws Exception ファイル保存失敗時
     */
    public static synchronized void save(String filepath, byte[] bytes) throws Exception {
        // false overwrites the file instead of appending to it.
        getFileHandle(filepath).writeBytes(bytes, false);
    }

    /**
     * バックアップデータと同時に作成しセーブデータを保存する
     *
     * @param filepath ファイル名
     * @param bytes ファイルデータのバイト配列
     * @throws Exception ファイル保存失敗時
     */
    public static synchronized void createBackupAndSave(String filepath, byte[] bytes) throws Exception {
        // The backup is written first and the main file is then replaced by copying it. If this
        // stops after the delete, the .bk file still holds the full data for loadFromBackup.
        final FileHandle backupFile = getFileHandle(filepath + BACKUP_EXTENSION);
        // 先にbkファイルを作成します
        backupFile.writeBytes(bytes, false);

        // bkファイルをコピーして本体を作成します
        final FileHandle saveFile = getFileHandle(filepath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        backupFile.copyTo(saveFile);
    }

    /**
     * 端末のセーブファイルを読み込む
     *
     * @param filepath ファイル名
     * @return バイト配列のファイルデータ
     * @throws Exception ファイル読み込み失敗時
     */
    public static synchronized byte[] load(String filepath) throws Exception {
        return getFileHandle(filepath).readBytes();
    }

    /**
     * バックアップデータからセーブファイルを読み込む
     *
     * @param filepath ファイル名
     * @return バイト配列のファイルデータ
     * @throws Exception ファイル読み込み失敗時
     */
    public static synchronized byte[] loadFromBackup(String filepath) throws Exception {
        return load(filepath + BACKUP_EXTENSION);
    }

    /**
     * セーブデータを削除
     *
     * @param filepath ファイル名
     * @throws Exception ファイル削除失敗時
     */
    public static synchronized void delete(String filepath) throws Exception {
        getFileHandle(filepath).delete();
    }

    /**
     * ファイルハンドラを返す
     *
     * @param filepath ファイル名
     * @return ファイルハンドラ
     */
    private static FileHandle getFileHandle(String filepath) {
        // iOS uses external storage and other platforms use local storage. getFileType must follow
        // the same split.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return Gdx.files.external(filepath);
        } else {
            return Gdx.files.local(filepath);
        }
    }

    /**
     * ファイルタイプを返す
     *
     * @return ファイルタイプ
     */
    public static synchronized Files.FileType getFileType() {
        Files.FileType ret;
        // Kept in step with getFileHandle so callers resolve files of the same type.
        switch (Gdx.app.getType()) {
            case iOS:
                ret = Files.FileType.External;
                break;
            default:
                ret = Files.FileType.Local;
                break;
        }
        return ret;
    }
}
