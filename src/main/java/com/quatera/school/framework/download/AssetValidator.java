/*
 * Checks which downloadable assets need fetching. fetchAssetInfo posts an asset request, and on
 * success it switches to the game thread, replaces the session's asset list with the response, and
 * tests each listed file with mustDownload. If no file fails, the callback gets onValid; otherwise
 * onInvalid receives the failing entries. A failed request ends in onFailure.
 */
package com.quatera.school.framework.download;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.asset.Asset;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.api.asset.model.AssetReq;
import com.quatera.school.api.asset.model.AssetRes;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

import java.util.Arrays;

class AssetValidator {
  /**
   * Receives the outcome of each request made through fetchAssetInfo.
   */
  private final AssetDownloadManager.AssetValidateCallback callback;

  AssetValidator(final AssetDownloadManager.AssetValidateCallback callback) {
    this.callback = callback;
  }

  void fetchAssetInfo(final RootStage rootStage) {
    final AssetReq request = new AssetReq();
    request.code = rootStage.gameData.coreData.code;
    request.clientVersion = rootStage.environment.getAppVersion();
    // Sends 1 when RootStage.isLargeTexture is set and 2 otherwise.
    request.resolutionType = RootStage.isLargeTexture ? 1 : 2;

    final Asset asset = new Asset("https://api.example/c/user/assets", request, rootStage.gameData.sessionData) {
      @Override
      public void onSuccess(final AssetRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            // Clearing first makes the session list mirror this response alone instead of
            // accumulating entries across calls.
            rootStage.gameData.sessionData.assetInfoList.clear();
            rootStage.gameData.sessionData.assetInfoList.addAll(response.assetList);
            final FileHandle rootDirectory = AssetDownloadManager.getRootDirectory(rootStage);
            final Array<AssetInfo> invalidAsset = new Array<>(false, response.assetList.length, AssetInfo.class);
            for (AssetInfo info : response.assetList) {
              final FileHandle f = AssetDownloadManager.getDownloadFile(rootDirectory, info);
              // The server's hex hash becomes raw bytes so mustDownload can compare it with the
              // digest of the local file.
              final byte[] hash = AssetDownloadManager.hexStringToBytes(info.hash);
              final boolean invalid = mustDownload(f, hash);
              if (invalid) {
                invalidAsset.add(info);
              }
            }
            if (invalidAsset.size == 0) { // アセットは全て更新されている
              Logger.debug("Nothing to download");
              callback.onValid();
            } else {
              callback.onInvalid(invalidAsset);
            }
          }
        });
      }

      @Override
      public void onFailure(final int statusCode, final byte[] responseBody) {
        super.onFailure(statusCode, responseBody);
        // Unlike the success path, this calls the callback directly, without runGameThread.
        callback.onFailure();
      }
    };
    rootStage.connectionManager.post(asset);
  }

  /**
   * Returns true when the file is missing or its computed hash differs from the expected bytes, so
   * a partial or corrupted file is fetched again; returns false only when both checks pass.
   */
  boolean mustDownload(final FileHandle f, final byte[] hash) {
    if (!f.exists()) {
      Logger.debug(f + " does not exist.");
      return true;
    }
    if (!Arrays.equals(AssetDownloadManager.getHash(f), hash)) {
      Logger.debug(f + " is broken.");
      return true;
    }
    Logger.debug(f + " is valid.");
    return false;
  }
}
