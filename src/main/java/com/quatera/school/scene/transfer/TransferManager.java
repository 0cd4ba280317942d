/*
 * Static helpers for the device-transfer flow against the server. issueToken sends pending
 * receipts, then the save data, then requests a transfer token. changeMachine creates a user if
 * needed, begins a session, requests the model change, swaps the local save data to the new code
 * and uuid, then starts a fresh session to confirm completion, and rolls local data back if that
 * fails. confirmTokenStatus and cancelToken query and cancel a token. sessionData.tokenStatus is
 * shared state: it is set to 1 after issuing, 2 after cancelling, the server result after
 * confirming, and -1 means a confirmation is still needed.
 */
package com.quatera.school.scene.transfer;

import com.quatera.school.api.user.ModelChange;
import com.quatera.school.api.user.ModelChangeCancel;
import com.quatera.school.api.user.ModelChangeComplete;
import com.quatera.school.api.user.ModelChangeConfirm;
import com.quatera.school.api.user.SessionBegin;
import com.quatera.school.api.user.Token;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.ModelChangeRes;
import com.quatera.school.api.user.model.SessionBeginReq;
import com.quatera.school.api.user.model.SessionBeginRes;
import com.quatera.school.api.user.model.TokenReq;
import com.quatera.school.api.user.model.TokenRes;
import com.quatera.school.entity.LocalSaveData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;

public class TransferManager {
    /**
     * Reports either a result or an error code with the raw response body; paths with no HTTP
     * response pass an empty byte array.
     */
    public interface TransferCallback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode, byte[] responseByte);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private TransferManager() {
    }

    /**
     * The steps are strictly ordered: receipts, then save data, then the token request. A receipt
     * failure is reported as -1, and a save failure as the save manager's error code; both have an
     * empty body and run on whatever thread those callbacks use.
     */
    public static void issueToken(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
        rootStage.environment.getIapManager().sendRemainingReceipts(new Runnable() {
            @Override
            public void run() {
                rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        issueTokenInner(rootStage, callback);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFailure(errorCode, new byte[0]);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, new byte[0]);
            }
        });
    }

    private static void issueTokenInner(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
        TokenReq tokenReq = new TokenReq();
        // The token request identifies the user by the locally stored code and uuid.
        tokenReq.code = rootStage.gameData.localSaveData.code;
        tokenReq.uuid = rootStage.gameData.localSaveData.uuid;
        Token tokenPost = new Token("https://api.example/c/user/token", tokenReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final TokenRes tokenRes) {
                super.onSuccess(tokenRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // tokenStatus is set before the callback runs, so the callback already
                        // sees status 1.
                        rootStage.gameData.sessionData.tokenStatus = 1;
                        callback.onSuccess(tokenRes);
                    }
                });
            }

            @Override
            public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
                // Each override calls the base handler first, so the request class's own handling
                // still runs before the result is handed to the game thread.
                super.onFailure(httpStatusCode, errorResponseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(httpStatusCode, errorResponseBody);
                    }
                });
            }
        };
        rootStage.connectionManager.post(tokenPost);
    }

    public static void changeMachine(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
        // A null or empty code means this device has no server user yet. One is created first, and
        // only its success continues into the session and model change.
        if (rootStage.gameData.localSaveData.code == null || rootStage.gameData.localSaveData.code.isEmpty()) {
        // codeがない場合はユーザーを作成してから呼び出す
        createUserForModelChange(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                sessionAndModelChange(rootStage, code, token, callback);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode, new byte[0]);
            }
        });
    } else {
        sessionAndModelChange(rootStage, code, token, callback);
    }
}

    private static void createUserForModelChange(RootStage rootStage, SaveDataManager.SaveDataCallback callback) {
        rootStage.saveDataManager.createUserForModelChange(rootStage, callback);
    }

    /**
     * The session is begun with this device's own code. The model change then sends the target
     * code and token supplied by the caller, plus the app version.
     */
    private static void sessionAndModelChange(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
        //code発行のセッション発行
        SessionBeginReq sessionBeginReq = new SessionBeginReq();
        sessionBeginReq.code = rootStage.gameData.localSaveData.code;
        SessionBegin sessionBegin = new SessionBegin("https://api.example/x/user/session", sessionBeginReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SessionBeginRes sessionBeginRes) {
                super.onSuccess(sessionBeginRes);

                // ModelChange呼び出し
                ModelChangeReq modelChangeReq = new ModelChangeReq();
                modelChangeReq.code = code;
                modelChangeReq.token = token;
                modelChangeReq.clientVersion = rootStage.environment.getAppVersion();
                ModelChange modelChange = new ModelChange("https://api.example/c/user/mchange", modelChangeReq, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final ModelChangeRes response) {
                        super.onSuccess(response);
                        // Result 9 is routed into this request's own onFailure, which calls the
                        // callback with error code 9 and an empty body. The return keeps the local
                        // data from being swapped.
                        if (response.result == 9) {
                            // result 9 は失敗として扱う
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFailure(response.result, new byte[0]);
                                }
                            });
                            return;
                        }

                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // The previous save data is kept so that both later failure paths
                                // can restore it.
                                LocalSaveData prevLocalSaveData = rootStage.gameData.localSaveData;

                                //ローカルUUIDの書き換え
                                LocalSaveData newLocalSaveData = new LocalSaveData();
                                newLocalSaveData.code = code;
                                newLocalSaveData.uuid = response.uuid;
                                newLocalSaveData.isPlayedOpeningMovie = true;
                                rootStage.gameData.localSaveData = newLocalSaveData;
                                // ローカルセーブしておく
                                if (rootStage.saveDataManager.saveLocalData(rootStage.gameData)) {
                                    newSessionAndCompleteModelChange(rootStage, prevLocalSaveData, callback);
                                } else {
                                    // ローカルセーブに失敗したらロールバック
                                    rootStage.gameData.localSaveData = prevLocalSaveData;
                                    callback.onFailure(response.result, new byte[0]);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
                        super.onFailure(httpStatusCode, errorResponseBody);
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(httpStatusCode, errorResponseBody);
                            }
                        });
                    }
                };
                rootStage.connectionManager.post(modelChange);
            }

            @Override
            public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
                super.onFailure(httpStatusCode, errorResponseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(httpStatusCode, errorResponseBody);
                    }
                });
            }
        };
        rootStage.connectionManager.post(sessionBegin);
    }

    private static void newSessionAndCompleteModelChange(final RootStage rootStage, final LocalSaveData oldSaveData, final TransferCallback<ModelChangeRes> callback) {
        // The session is cleared so that the next session is begun for the new code, which
        // localSaveData now holds.
        rootStage.gameData.sessionData.clear();
        //code発行のセッション発行
        SessionBeginReq sessionBeginReq = new SessionBeginReq();
        sessionBeginReq.code = rootStage.gameData.localSaveData.code;
        SessionBegin sessionBegin = new SessionBegin("https://api.example/x/user/session", sessionBeginReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(SessionBeginRes sessionBeginRes) {
                super.onSuccess(sessionBeginRes);

                // ModelChangeの完了APIを呼び出し
                ModelChangeReq req = new ModelChangeReq();
                // The completion request carries only the new code, without a token.
                req.code = rootStage.gameData.localSaveData.code;
                ModelChangeComplete modelChangeComplete = new ModelChangeComplete("https://api.example/c/user/mc_complete", req, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final ModelChangeRes response) {
                        super.onSuccess(response);
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
                        super.onFailure(httpStatusCode, errorResponseBody);
                        // エラーの場合
                        // uuid入れ替えをロールバックして前回のデータに状態を戻す
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // ローカルセーブをロールバック
                                rootStage.gameData.localSaveData = oldSaveData;
                                // ローカルセーブ
                                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                                callback.onFailure(httpStatusCode, errorResponseBody);
                            }
                        });
                    }
                };
                rootStage.connectionManager.post(modelChangeComplete);
            }

            @Override
            public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
                super.onFailure(httpStatusCode, errorResponseBody);
                // uuid入れ替えをロールバックして前回のデータに状態を戻す
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // ローカルセーブをロールバック
                        rootStage.gameData.localSaveData = oldSaveData;
                        // ローカルセーブ
                        rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                        callback.onFailure(httpStatusCode, errorResponseBody);
                    }
                });
            }
        };
        rootStage.connectionManager.post(sessionBegin);
    }

    public static void confirmTokenStatus(final RootStage rootStage, final TransferCallback<ModelChangeReq> callback) {
        // Any status other than -1 succeeds at once with a null result, without a request and on
        // the caller's thread.
        if (rootStage.gameData.sessionData.tokenStatus != -1) {
        // tokenStatusが-1以外なら成功とみなす
        callback.onSuccess(null);
        return;
    }

        final ModelChangeReq req = new ModelChangeReq();
        req.code = rootStage.gameData.localSaveData.code;
        ModelChangeConfirm confirm = new ModelChangeConfirm("https://api.example/c/user/mc_confirm", req, rootStage.gameData.sessionData) {
        @Override
        public void onSuccess(final ModelChangeRes response) {
            super.onSuccess(response);
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // The server's result becomes the new tokenStatus, and the callback receives
                    // the request object rather than the response.
                    rootStage.gameData.sessionData.tokenStatus = response.result;
                    callback.onSuccess(req);
                }
            });
        }

        @Override
        public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
            super.onFailure(httpStatusCode, errorResponseBody);
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(httpStatusCode, errorResponseBody);
                }
            });
        }
    };
        rootStage.connectionManager.post(confirm);
}

    public static void cancelToken(final RootStage rootStage, final TransferCallback<ModelChangeRes> callback) {
        final ModelChangeReq req = new ModelChangeReq();
        req.code = rootStage.gameData.localSaveData.code;
        ModelChangeCancel cancel = new ModelChangeCancel("https://api.example/c/user/mc_cancel", req, rootStage.gameData.sessionData) {
        @Override
        public void onSuccess(final ModelChangeRes response) {
            super.onSuccess(response);
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // A successful cancel sets tokenStatus to 2 before the callback runs.
                    rootStage.gameData.sessionData.tokenStatus = 2;
                    callback.onSuccess(response);
                }
            });
        }

        @Override
        public void onFailure(final int httpStatusCode, final byte[] errorResponseBody) {
            super.onFailure(httpStatusCode, errorResponseBody);
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(httpStatusCode, errorResponseBody);
                }
            });
        }
    };
        rootStage.connectionManager.post(cancel);
}
}
