/*
 * Runs a fixed startup chain once save data has loaded, ending in the switch from the title scene
 * to the farm scene. onSuccess builds an ordered list of tasks and hands it to
 * BeforeFarmTaskExecutor, which runs one task at a time; each task receives a `next` Runnable and
 * the chain advances only when that is called. The tasks check the save version, fetch server
 * data, fill the social cache, validate and load downloaded assets, and finally wait for resources
 * and call goToFarmScene. On a failure a task either calls showErrorDialog or ends the start
 * itself, and never calls `next`, so the chain stops there. Missing assets start a nested chain in
 * startDownloadSequence, which resumes the outer one through its onFinish Runnable.
 */
package com.quatera.school.scene.title;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.HttpHead;
import com.quatera.school.api.asset.model.AssetInfo;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.ranking.model.RankingEventRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.component.dialog.ForceUpdateDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.ad.tapjoy.TapjoyManager;
import com.quatera.school.framework.download.AssetDownloadManager;
import com.quatera.school.framework.iap.QueryCallback;
import com.quatera.school.logic.DebugLogic;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.GachaDataManager;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.logic.MysteryBoxManager;
import com.quatera.school.logic.PurchaseBonusManager;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.SaleManager;
import com.quatera.school.logic.SocialCacheUtil;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.social.SocialDataManager;

/**
 * Receives the result of the save data load: onSuccess starts the startup chain, and onFailure
 * goes straight to the network error dialog.
 */
class GameStarter implements SaveDataManager.SaveDataCallback {
	/**
	 * Holds debug flags that are read only in goToFarmScene, after every startup task has
	 * finished.
	 */
	static class StartParameter {
		boolean skipTutorial;

		boolean clearAdventure;
	}

	private final RootStage rootStage;

	private final TitleScene scene;

	private final StartParameter parameter;

	/**
	 * Taken at construction. It is the reference time for the ranking event status check and the
	 * base of the loading time logged in goToFarmScene.
	 */
	private final long startTime;

	public GameStarter(TitleScene scene, StartParameter parameter) {
		this.scene = scene;
		rootStage = scene.rootStage;
		this.parameter = parameter;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onSuccess() {
		// Order matters: the version check runs before any request, the following list is fetched
		// before its users are loaded, and assets are validated before they are loaded. Array.with
		// needs the unchecked suppression because it takes generic varargs.
		@SuppressWarnings("unchecked")
		Array<BeforeFarmTask> tasks = Array.with(
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						// Runs on the game thread. If the save data is newer than the app, the
						// wait layer is hidden and a ForceUpdateDialog is queued; `next` is not
						// called, so the chain ends here.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								Logger.debug("GameStarter: Check save data version");
								String appVersion = rootStage.environment.getAppVersion();
								if (rootStage.saveDataManager.isValidSaveDataVersion(rootStage.gameData, appVersion)) {
									next.run();
								} else {
									Logger.debug(String.format("GameStarter: SaveData version is greater than app version. %s > %s", rootStage.gameData.userData.save_version, appVersion));
									rootStage.loadingLayer.hideWaitTime(new Runnable() {
										@Override
										public void run() {
											scene.failToStartGame();
											new ForceUpdateDialog(rootStage).showQueue();
										}
									});
								}
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Fetch home data");
						// Success calls `next` on whatever thread HomeDataManager uses for its
						// callback. Only the error path switches to the game thread before
						// touching the UI.
						HomeDataManager.fetch(rootStage, new Runnable() {

							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {

							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Fetch event data");
						EventManager.fetch(rootStage, new Runnable() {

							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {

							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Fetch ranking event data");
						// Both outcomes run on the game thread because they change gameData and
						// may open dialogs.
						RankingEventManager.fetchRankingEvent(rootStage, new RankingEventManager.Callback<RankingEventRes>() {

							@Override
							public void onSuccess(final RankingEventRes res) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										String id = res.id;
										// initRankingEvent returns whether the event with this id
										// has just started. The popup flag is reset on every start
										// and set again only when needed.
										boolean isStart = RankingEventManager.initRankingEvent(rootStage.gameData, id);
										rootStage.gameData.sessionData.isRankingEventPopup = false;
										// The popup is requested only when the status at startTime
										// is EVENT and either the event just started or the stored
										// status is not 2. Example: an ongoing event with isStart
										// false and stored status 2 gives no popup. Every branch
										// still calls `next`.
										if (RankingEventManager.getEventStatus(rootStage.gameData, startTime) != RankingEventManager.RankingEventStatus.EVENT) {
											next.run();
										} else {
											if (isStart || 2 != rootStage.gameData.userData.ranking_event_data.status) {
												rootStage.gameData.sessionData.isRankingEventPopup = true;
											}
											next.run();
										}
									}
								});
							}

							@Override
							public void onError() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						LimitedDecoManager.fetch(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						SaleManager.fetch(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						PurchaseBonusManager.fetch(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						// The returned gacha list is not used here; only success or failure
						// decides whether the chain continues.
						GachaDataManager.fetchGachaList(rootStage, rootStage.connectionManager, new GachaDataManager.GachaCallback<Array<Gacha>>() {
							@Override
							public void onSuccess(Array<Gacha> gachaList) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										next.run();
									}
								});
							}

							@Override
							public void onFailure(int errorCode, Array<Gacha> list) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the game thread, before the tasks that fetch the
								// following list and load social users.
								SocialCacheUtil.initUserCache(rootStage.gameData.sessionData);
								next.run();
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						SocialDataManager.fetchFollowing(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						// Reads the following codes from gameData, so it depends on the
						// fetchFollowing task before it having completed.
						Array<String> followingCodes = SocialDataManager.loadFollowingCodeArray(rootStage.gameData);
						SocialCacheUtil.loadUsers(rootStage.gameData, rootStage.connectionManager, followingCodes, new SocialCacheUtil.CacheCallback<Array<SocialUser>>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(Array<SocialUser> response) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										// The following list is sorted only after the user data
										// for those codes has loaded.
										SocialDataManager.sortFollowing(rootStage.gameData);
										next.run();
									}
								});
							}

							@Override
							public void onFailure() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}

							@Override
							public void onEnd() {
							}
						});
						// act() is called right after loadUsers, in the same task.
						SocialCacheUtil.act();
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						SocialDataManager.fetchFollowers(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						// onStart does nothing. On success the result is written into the user
						// data on the game thread, and only then does the chain continue.
						MysteryBoxManager.MysteryBoxListener listener = new MysteryBoxManager.MysteryBoxListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(final MysteryBoxManager.MysteryBoxListener.MysteryBoxResult result) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										MysteryBoxManager.updateMboxUser(rootStage.gameData, result);
										next.run();
									}
								});
							}

							@Override
							public void onFailure() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						};
						MysteryBoxManager.loadMboxUser(rootStage, listener);
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						WelcomePackageManager.fetch(rootStage, new Runnable() {
							@Override
							public void run() {
								next.run();
							}
						}, new Runnable() {
							@Override
							public void run() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Check downloaded assets");
						// onValid continues the chain. onInvalid passes `next` to
						// startDownloadSequence as its finish action, so the outer chain waits
						// until the download scene has finished.
						final AssetDownloadManager.AssetValidateCallback callback = new AssetDownloadManager.AssetValidateCallback() {

							@Override
							public void onValid() {
								next.run();
							}

							@Override
							public void onInvalid(Array<AssetInfo> downloadList) {
								startDownloadSequence(downloadList, next);
							}

							@Override
							public void onFailure() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						};
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// validate itself is started on the game thread.
								AssetDownloadManager.validate(rootStage, callback);
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Load downloaded assets");
						// onComplete calls `next` directly, and only failures switch to the game
						// thread.
						AssetDownloadManager.load(rootStage, scene, new AssetDownloadManager.AssetLoadCallback() {
							@Override
							public void onComplete() {
								next.run();
							}

							@Override
							public void onFailure() {
								rootStage.environment.runGameThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}
				},
				new BeforeFarmTask() {
					@Override
					public void process(final Runnable next) {
						Logger.debug("GameStarter: Start farm transition");
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// The last task. It never calls `next`, but it waits for
								// ResourceManager to finish loading before it calls goToFarmScene.
								ResourceManager.INSTANCE.new LoadingWaiter() {

									@Override
									public void onLoad() {
										goToFarmScene();
									}
								}.waitWith(scene);
							}
						});
					}
				}
		);
		// The executor removes tasks from this array as the chain advances.
		new BeforeFarmTaskExecutor(tasks).execute();
	}

	/**
	 * Builds and runs a separate chain: one size request per asset, then the confirm dialog, then
	 * waiting for the download scene resources, then the download scene. The outer chain stays
	 * paused until onFinish runs.
	 */
	private void startDownloadSequence(final Array<AssetInfo> downloadList, final Runnable onFinish) {
		// Queues the DOWNLOAD atlas now, so it is loading while the size requests and the confirm
		// dialog are in progress.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);
		// Ordered array with a capacity of one size task per asset plus the fixed tasks added
		// after the loop.
		Array<BeforeFarmTask> tasks = Array.of(true, downloadList.size + 4, BeforeFarmTask.class);
		for (final AssetInfo info : downloadList) {
			tasks.add(new BeforeFarmTask() {
				@Override
				public void process(final Runnable next) {
					Logger.debug("GameStarter#startDownloadSequence: Request size of " + info.url);
					// A HEAD request that fills info.fileSize from Content-Length. A missing
					// header makes parseLong throw NumberFormatException, which the catch sends to
					// onFailure and so to the error dialog, just like a non-numeric value.
					new HttpHead(info.url) {

						@Override
						public void onSuccess(Net.HttpResponse httpResponse) {
							try {
								info.fileSize = Long.parseLong(httpResponse.getHeader("Content-Length"));
								Logger.debug("Content-Length:" + info.fileSize);
								next.run();
							} catch (NumberFormatException e) {
								Logger.debug("Invalid Content-Length " + httpResponse.getHeader("Content-Length"), e);
								onFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
							}
						}

						@Override
						public void onFailure(int errorCode, byte[] data) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									showErrorDialog();
								}
							});
						}
					}.connect(rootStage.environment);
				}
			});
		}
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Show download confirm dialog");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Adds up the sizes stored by the HEAD tasks. Example: assets of 3000000
						// and 2000000 bytes give a totalSize of 5000000 for the dialog.
						long totalSize = 0;
						for (AssetInfo info : downloadList) {
							totalSize += info.fileSize;
						}
						final DownloadConfirmDialog dialog = new DownloadConfirmDialog(rootStage, totalSize) {

							@Override
							protected void onClick() {
								// Confirming closes the dialog and moves on. Cancelling ends the
								// start without the network error dialog, and the chain stops.
								closeScene();
								next.run();
							}

							@Override
							protected void onCancel() {
								closeScene();
								scene.failToStartGame();
							}
						};
						// The dialog is queued only after the wait indicator has been hidden.
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								dialog.showQueue();
							}
						});
						// Calls assetManager.update on every act of the dialog, so the atlas
						// queued at the start of this method keeps loading while the user decides.
						dialog.addAction(Actions.forever(Actions.run(new Runnable() {
							@Override
							public void run() {
								rootStage.assetManager.update();
							}
						})));
					}
				});
			}
		});
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Wait loading assets for download scene");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Waits until the queued resources, including the download atlas, are
						// loaded before the download scene is built.
						ResourceManager.INSTANCE.new LoadingWaiter() {

							@Override
							public void onLoad() {
								next.run();
							}
						}.waitWith(scene);
					}
				});
			}
		});
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Start downloading");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						new DownloadScene(rootStage, downloadList) {
							@Override
							public void onTapAfterDownload() {
								super.onTapAfterDownload();
								// After the user taps at the end of the download, the loading
								// layer switches to game-start mode and onFinish resumes the outer
								// chain at its asset load task.
								rootStage.loadingLayer.showGameStartMode();
								onFinish.run();
							}

							@Override
							public void onFailure() {
								super.onFailure();
								// A download failure ends the start, and onFinish is never called.
								scene.failToStartGame();
							}
						}.showQueue();
					}
				});
			}
		});
		// The outer executor keeps no state; it resumes only through onFinish.
		new BeforeFarmTaskExecutor(tasks).execute();
	}

	/**
	 * Sets up purchases, the ad and attribution managers and event downloads, applies the debug
	 * flags, then fades to the farm scene. queryPriceStrings is not awaited.
	 */
	private void goToFarmScene() {
		queryPriceStrings();
		rootStage.environment.getIapManager().initInAppPurchaseIOS();
		TapjoyManager tapjoyManager = rootStage.environment.getTapjoyManager();
		tapjoyManager.setUserID();
		tapjoyManager.requestShowOffers();
		rootStage.environment.getSuperSonicManager().initialize();
		rootStage.environment.getAppsFlyerManager().setCustomerUserId(rootStage.gameData.coreData.code);
		EventManager.download(rootStage);
		if (parameter.skipTutorial) {
			DebugLogic.skipTutorial(rootStage);
		}
		if (parameter.clearAdventure) {
			DebugLogic.clearAdventure(rootStage);
		}

		final Runnable fadeOutFinish = new Runnable() {
			@Override
			public void run() {
				FarmScene nextScene = new FarmScene(rootStage);
				rootStage.setRootScene(nextScene);
				// A tutorial_progress below 100 starts the tutorial on the new scene; otherwise
				// the scene fades in. Example: 100 goes straight to fadeIn.
				if (rootStage.gameData.coreData.tutorial_progress < 100) {
					nextScene.startTutorial();
				} else {
					rootStage.fadeLayer.fadeIn(null);
				}
			}
		};
		rootStage.loadingLayer.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				// The fade-out starts only after the wait indicator has been hidden, and the new
				// scene is created when the fade-out finishes.
				rootStage.fadeLayer.fadeOut(fadeOutFinish);
			}
		});
		// Logged when the fade is scheduled, not when the farm scene appears.
		Logger.debug("GameStarter: loading time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	@Override
	public void onFailure(int errorCode) {
		// Switches to the game thread because the error dialog changes the UI.
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog();
			}
		});
	}

	/**
	 * Marks the start as failed, replaces the loading layer with the block layer, and after 0.1
	 * seconds queues a NetworkErrorDialog. If any popup is already queued, for example a
	 * force-update dialog, no network dialog is added.
	 */
	private void showErrorDialog() {
		scene.failToStartGame();
		rootStage.loadingLayer.setVisible(false);
		rootStage.blockLayer.setVisible(true);
		scene.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (rootStage.popupLayer.getQueueSize() > 0) {
					return;
				}
				new NetworkErrorDialog(rootStage).showQueue();
			}
		})));
	}

	/**
	 * Fetches localized prices for every product id in rubyHolder plus the default welcome package
	 * product. It returns at once when prices are already stored.
	 */
	private void queryPriceStrings() {
		if (rootStage.gameData.sessionData.priceStrings.size > 0) {
			// 課金アイテムの文字列を既に取得済み
			return;
		}
		Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
		String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
		productIds.add(productId);
		rootStage.environment.getIapManager().queryPriceStrings(productIds, new QueryCallback() {

			@Override
			public void onResult(final ObjectMap<String, String> queryResult) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// The results are merged into the session on the game thread, and a
						// failure is only logged. Because nothing waits for this query, prices can
						// arrive after the farm scene is shown.
						rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
					}
				});
			}

			@Override
			public void onFailure() {
				Logger.debug("課金アイテム価格文字列一覧取得失敗");
			}
		});
	}

	// Runs the head task; once it calls back, the remaining tasks run in a new executor.
	private class BeforeFarmTaskExecutor {
		/**
		 * The task this executor runs first.
		 */
		private final BeforeFarmTask head;

		/**
		 * The tasks still waiting after head. When there were two or more tasks this is the array
		 * passed to the constructor, now without its first element.
		 */
		private final Array<BeforeFarmTask> tail;

		/**
		 * Splits the list into head and tail. Example: [A, B, C] gives head A and tail [B, C]; A's
		 * `next` builds an executor with head B and tail [C]. An empty list gets a head that just
		 * calls `next`.
		 */
		BeforeFarmTaskExecutor(Array<BeforeFarmTask> tasks) {
			int size = tasks.size;
			if (size == 0) {
				this.head = new BeforeFarmTask() {
					@Override
					public void process(Runnable next) {
						next.run();
					}
				};
				this.tail = new Array<>(false, 0);
			} else if (size == 1) {
				this.head = tasks.removeIndex(0);
				this.tail = new Array<>(false, 0);
			} else {
				this.head = tasks.removeIndex(0);
				this.tail = tasks;
			}
		}

		void execute() {
			head.process(new Runnable() {
				@Override
				public void run() {
					// When C finishes, the tail is empty and nothing more runs.
					if (tail.size > 0) {
						new BeforeFarmTaskExecutor(tail).execute();
					}
				}
			});
		}
	}

	/**
	 * A task calls `next` once to continue the chain and does not call it on failure. A second
	 * call would build another executor over a tail that has already been shortened.
	 */
	private interface BeforeFarmTask {
		void process(Runnable next);
	}
}
