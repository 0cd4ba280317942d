/*
 * Plays a timed party animation over a room background, then hands off to a reward flow that ends
 * in PartyResultScene. init stacks the layers in draw order, computes the isStatusChanged and
 * isMaxHeart flags once, and queues one action sequence that steps the timeline: characters walk
 * in, requested items drop in, sparkle effects play, everyone smiles, the screen may dim, and a
 * heart appears. The heart callback then branches to a talk balloon, a delayed reward dialog, or
 * straight to the reward dialog. partyCharacters gathers every character so all of them can switch
 * to smiling together. autoUnloadTextures records each loaded room texture so dispose can unload
 * it.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.IntimacyHeart;
import com.quatera.school.component.TalkBalloon;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.component.home.HomeWindowLayer;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.HomeRoomData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.party.model.PartyOpenInfo;

import java.util.Comparator;
import java.util.Map;

public class PartyEffectScene extends SceneObject {
  private final PartyOpenInfo partyOpenInfo;
  public final PartyScene partyScene;
  private final FarmScene farmScene;
  /**
   * Filled by createRoomBackground during init and drained in dispose; each path is loaded once
   * and unloaded once.
   */
  private final Array<String> autoUnloadTextures = new Array<>();
  private Group charaLayer;
  private Group partyBackGroundDecoLayer;
  private Group partyFrontDecoLayer;
  private Group itemLayer;
  private Group blackBackgroundLayer;
  private PartyEffectChara invitedChara;
  /**
   * Grows in three places: init adds the invited character, createCharaLayer adds the extras, and
   * showWalkingChara adds the two walkers. The walkers are added at timeline start, before
   * showSmilingCharacters iterates the list.
   */
  private final Array<PartyEffectChara> partyCharacters = new Array<>();
  private Actor touchArea;
  private KiraEffectObject kiraEffect;
  private TalkBalloon talkBalloon;
  /**
   * Must be assigned before createCharaLayer runs, because that method loops over it.
   */
  private Array<Integer> extraCharacters;
  private boolean isStatusChanged;
  private boolean isMaxHeart;

  /**
   * Timeline in seconds: walkers appear at 0, wait 0.5 and walk for 2.5, so they stop at 3.0. Item
   * drop and kira start at 3.0, kirakira, smiling and dimming at 5.0, and the heart at 6.0.
   */
  private static final float WAIT_DURATION = 0.5f;
  private static final float WALK_DURATION = 2.5f;
  private static final float ITEM_JUMP_DURATION = 0.2f;
  private static final float KIRAKIRA_DURATION = 2.0f;
  private static final float KIRAKIRA_EFFECT_DURATION = 1.0f;

  public PartyEffectScene(final RootStage rootStage, FarmScene farmScene, PartyScene partyScene, PartyOpenInfo partyOpenInfo) {
    super(rootStage, false);
    this.farmScene = farmScene;
    this.partyScene = partyScene;
    this.partyOpenInfo = partyOpenInfo;
  }

  @Override
  protected void init(Group group) {
    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

    // Both flags are read before showRewardDialog applies the heart reward with addCharaProgress,
    // so they describe the state before this party.
    isStatusChanged = PartyManager.isStatusChanged(rootStage.gameData, partyOpenInfo.charaId, partyOpenInfo.reward.heart);
    isMaxHeart = PartyManager.isMaxHeart(rootStage.gameData, partyOpenInfo.charaId);
    // characters 1 and 2 walk in separately and the invited one stands in the middle
    final ObjectSet<Integer> exclude = ObjectSet.with(1, 2, partyOpenInfo.charaId);
    // The tutorial and normal paths draw extras from different PartyManager sources, but both
    // honour the same exclude set.
    this.extraCharacters = PartyManager.isPartyTutorial(rootStage.gameData)
               ? PartyManager.getTutorialExtraCharacters(rootStage.gameData, exclude)
               : PartyManager.getExtraCharacters(rootStage.gameData, exclude);

    final Group background = createBackground();
    group.addActor(background);
    PositionUtil.setAnchor(background, Align.bottom, 0, 0);

    // Stays hidden until showBlackBackground. It sits above the room but below both decoration
    // layers and every character layer.
    blackBackgroundLayer = new FillRectObject(0, 0, 0, 0.5f);
    blackBackgroundLayer.setSize(getWidth(), getHeight());
    blackBackgroundLayer.setVisible(false);
    group.addActor(blackBackgroundLayer);
    PositionUtil.setCenter(blackBackgroundLayer, 0, 0);

    // Actors draw in the order they are added: room, dim layer, back decoration, invited
    // character, front decoration, extra and walking characters, items, then the touch area on
    // top.
    partyBackGroundDecoLayer = new Group();
    partyBackGroundDecoLayer.setSize(getWidth(), getHeight());
    {
      final TextureAtlas ta = rootStage.assetManager.get("image/party.txt", TextureAtlas.class);
      final AtlasImage deco = new AtlasImage(ta.findRegion("party_deco1"));
      // Uniform scale that stretches the decoration to the scene width. A region half the scene
      // width gets scale 2.
      deco.setScale(getWidth() / deco.getWidth());
      partyBackGroundDecoLayer.addActor(deco);
      group.addActor(partyBackGroundDecoLayer);
      PositionUtil.setAnchor(deco, Align.top, 0, 0);
    }

    final Group backgroundCharaLayer = new Group();
    backgroundCharaLayer.setSize(getWidth(), getHeight());
    group.addActor(backgroundCharaLayer);
    PositionUtil.setCenter(backgroundCharaLayer, 0, 0);

    // The invited character stands centred, 150 above the bottom, in its stopping pose. It sits
    // behind the front decoration and in front of the back one.
    invitedChara = new PartyEffectChara(rootStage, partyOpenInfo.charaId);
    backgroundCharaLayer.addActor(invitedChara);
    PositionUtil.setAnchor(invitedChara, Align.bottom, 0, 150);
    invitedChara.setStopping();
    partyCharacters.add(invitedChara);

    partyFrontDecoLayer = new Group();
    partyFrontDecoLayer.setSize(getWidth(), getHeight());
    {
      final TextureAtlas ta = rootStage.assetManager.get("image/party.txt", TextureAtlas.class);
      final AtlasImage deco = new AtlasImage(ta.findRegion("party_deco2"));
      deco.setScale(getWidth() / deco.getWidth());
      partyFrontDecoLayer.addActor(deco);
      group.addActor(partyFrontDecoLayer);
      PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
    }

    charaLayer = createCharaLayer();
    group.addActor(charaLayer);
    PositionUtil.setCenter(charaLayer, 0, 0);

    itemLayer = new Group();
    itemLayer.setSize(getWidth(), getHeight());
    group.addActor(itemLayer);
    PositionUtil.setCenter(itemLayer, 0, 0);

    // Invisible actor covering the whole scene. It receives a click listener only once the talk
    // balloon text has finished.
    touchArea = new Actor();
    touchArea.setSize(getWidth(), getHeight());
    group.addActor(touchArea);
    PositionUtil.setCenter(touchArea, 0, 0);

    // Each delay wraps the next step inside the sequence, so the waits add up. Step times are 0,
    // then 3.0 (2.5 + 0.5), then 5.0, then 6.0.
    addAction(Actions.sequence(
                Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    showWalkingChara();
                  }
                }),
                Actions.delay(WALK_DURATION + WAIT_DURATION, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    showKiraEffect();
                    showItem();
                  }
                })),
                Actions.delay(KIRAKIRA_DURATION, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    showKiraKiraEffect();
                    showSmilingCharacters();
                    showBlackBackground();
                  }
                })),
                Actions.delay(KIRAKIRA_EFFECT_DURATION, Actions.run(new Runnable() {
                  @Override
                  public void run() {
                    showHeart();
                  }
                }))
        )
    );
  }

  private Group createBackground() {
    int roomId, wallpaperId, floorId;

    final Map<Integer, HomeRoomData> rooms = rootStage.gameData.homeData.rooms;
    // A room id that is not in the saved home rooms falls back to fixed default room, wallpaper
    // and floor ids.
    if(rooms.containsKey(partyOpenInfo.roomId)) {
      final HomeRoomData roomData = rooms.get(partyOpenInfo.roomId);
      roomId = partyOpenInfo.roomId;
      wallpaperId = roomData.wallpaperId;
      floorId = roomData.floorId;
    } else { //Fallback to default if given roomId does not exist
      roomId = 1;
      wallpaperId = 400001;
      floorId = 200001;
    }
    return createRoomBackground(rootStage, roomId, wallpaperId, floorId, autoUnloadTextures);
  }

  /**
   * Draws a room: wallpaper, floor, window layer and background image. Every texture path loaded
   * here is added to autoUnloadTextures; the caller unloads them with unloadHomeTexture.
   */
  public static Group createRoomBackground(RootStage rootStage, int roomId, int wallpaperId, int floorId, Array<String> autoUnloadTextures) {
    final Group background = new Group();
    // The room group is fixed at 1024x768 whatever size the scene has. init anchors it to the
    // scene bottom.
    background.setSize(1024, 768);

    {
      String filePath = String.format(TextureAtlasConstants.HOME_WALLPAPER, wallpaperId);
      Logger.debug(String.format("ResourceManager#loadHomeBgTexture %s", filePath));
      final Texture texture = ResourceManager.INSTANCE.loadHomeWallpaperTexture(filePath);
      autoUnloadTextures.add(filePath);
      final Image image = new Image(texture);
      background.addActor(image);
      PositionUtil.setAnchor(image, Align.top, 0, 0);
    }

    {
      String filePath = String.format(TextureAtlasConstants.HOME_FLOOR, floorId);
      Logger.debug(String.format("ResourceManager#loadHomeBgTexture %s", filePath));
      final Texture texture = ResourceManager.INSTANCE.loadHomeFloorTexture(filePath);
      autoUnloadTextures.add(filePath);
      Image image = new Image(texture);
      background.addActor(image);
      PositionUtil.setAnchor(image, Align.bottom, 0, 0);
    }

    {
      final HomeWindowLayer layer = new HomeWindowLayer(rootStage, roomId);
      background.addActor(layer);
      PositionUtil.setAnchor(layer, Align.bottom, 0, 0);
    }

    {
      // Each room has one background image, indexed roomId * 100 + 1; room 3 gives 301.
      String filePath = String.format(TextureAtlasConstants.HOME_BG_IMAGE, roomId * 100 + 1);
      Logger.debug(String.format("ResourceManager#loadHomeBgTexture %s", filePath));
      final Texture texture = ResourceManager.INSTANCE.loadHomeBgImageTexture(filePath);
      autoUnloadTextures.add(filePath);
      final Image image = new Image(texture);
      background.addActor(image);
      PositionUtil.setAnchor(image, Align.top, 0, 0);
    }

    return background;
  }

  /**
   * Extras are shown stopping from the start. Only the first two get explicit anchors: the first
   * at offset x 275, y 60 from the bottom centre, and the second at x 200, y 20.
   */
  private Group createCharaLayer() {
    final Group layer = new Group();
    layer.setSize(getWidth(), getHeight());
    final Array<PartyEffectChara> charaImages = new Array<>();
    for (Integer charaId : extraCharacters) {
      final PartyEffectChara charaImage = new PartyEffectChara(rootStage, charaId);
      layer.addActor(charaImage);
      charaImages.add(charaImage);
      charaImage.setStopping();
      partyCharacters.add(charaImage);
    }

    if (extraCharacters.size >= 1) {
      PositionUtil.setAnchor(charaImages.get(0), Align.bottom, 200 + 75, -70 + 130);
    }
    if (extraCharacters.size >= 2) {
      PositionUtil.setAnchor(charaImages.get(1), Align.bottom, 200, -50 + 70);
    }

    return layer;
  }

  private void showWalkingChara() {
    // Walks the id list backwards. i = 1 creates character 1 at x -230, then i = 0 creates
    // character 2 at x -200. Character 1 is added first, so it starts further left and draws
    // behind character 2.
    final Array<Integer> invitingCharaIds = Array.with(2, 1);

    Array<PartyEffectChara> walkingCharas = new Array<>();
    for (int i = invitingCharaIds.size - 1; i >= 0; i--) {
        final int charaId = invitingCharaIds.get(i);
        final PartyEffectChara partyEffectChara = new PartyEffectChara(rootStage, charaId);
        charaLayer.addActor(partyEffectChara);
        PositionUtil.setAnchor(partyEffectChara, Align.bottomLeft, -200 - i * 30, 10);
        // Both walkers are flipped and start in the walking pose, off screen to the left.
        partyEffectChara.setFlip(true);
        partyEffectChara.setWalking();
        walkingCharas.add(partyEffectChara);
        partyCharacters.add(partyEffectChara);
    }

    for (final PartyEffectChara partyEffectChara : walkingCharas) {
      // After WAIT_DURATION each walker moves 450 to the right over WALK_DURATION, so -230 ends at
      // 220 and -200 at 250. The walker then switches to its stopping pose at 3.0 s, the moment
      // init starts the item step.
      partyEffectChara.addAction(Actions.sequence(
          Actions.delay(WAIT_DURATION),
          Actions.moveBy(450, 0, WALK_DURATION),
          Actions.run(new Runnable() {
            @Override
            public void run() {
              partyEffectChara.setStopping();
            }
          })
      ));
    }
  }

  private void showKiraEffect() {
    kiraEffect = new KiraEffectObject(rootStage.assetManager);
    itemLayer.addActor(kiraEffect);
    PositionUtil.setAnchor(kiraEffect, Align.bottom, 0, 75);

    // Removes the kira effect after KIRAKIRA_DURATION, the same moment init moves on to the
    // kirakira step.
    addAction(
            Actions.delay(KIRAKIRA_DURATION, Actions.run(new Runnable() {
              @Override
              public void run() {
                kiraEffect.remove();
              }
            })
            )
    );
  }

  private void showItem() {
    final float itemS = 45;
    final float itemP = 85;
    // Eight slots: three in the middle row, two above and three below, all offset from a point 125
    // above the bottom centre. Each requestItem entry takes the next slot in iteration order, so
    // requestItem is expected to hold at most eight entries.
    final Array<Vector2> itemPosArray = Array.with(
            new Vector2(-itemP, 0),
            new Vector2(0, 0),
            new Vector2(itemP, 0),
            new Vector2(-itemS, itemS),
            new Vector2(itemS, itemS),
            new Vector2(-65, -itemS),
            new Vector2(0, -itemS),
            new Vector2(65, -itemS)
    );
    Array<AtlasImage> items = new Array<>();
    int count = 0;
    final IntIntMap.Entries iterator = partyOpenInfo.requestItem.entries();
    while (iterator.hasNext()) {
      final IntIntMap.Entry e = iterator.next();
      // Only the entry key picks the image; the value is not used here.
      final int itemId = e.key;

      final Vector2 pos = itemPosArray.get(count);
      final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
      final AtlasImage item = new AtlasImage(itemAtlas.findRegion("item" + itemId));
      item.setScale(0.6f);
      itemLayer.addActor(item);
      PositionUtil.setAnchor(item, Align.bottom, pos.x, pos.y + 125);

      // Each item starts hidden and 80 higher. After ITEM_JUMP_DURATION it appears, fading in over
      // 0.1 s, plays the get sound and drops 80 with exp10In over 0.2 s. It then pulses its scale
      // 0.6 → 0.66 → 0.6, ending at its anchored slot.
      item.addAction(Actions.sequence(
              Actions.hide(),
              Actions.moveBy(0, 80),
              Actions.delay(ITEM_JUMP_DURATION, Actions.parallel(
                      Actions.show(),
                      Actions.fadeIn(ITEM_JUMP_DURATION / 2, Interpolation.linear),
                      Actions.sequence(
                              Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                  rootStage.seManager.play("se/get.wav");
                                }
                              }),
                              Actions.moveBy(0, -80, ITEM_JUMP_DURATION, Interpolation.exp10In),
                              Actions.scaleTo(0.66f, 0.66f, ITEM_JUMP_DURATION / 2),
                              Actions.scaleTo(0.6f, 0.6f, ITEM_JUMP_DURATION / 2)
                      )
              ))
      ));
      items.add(item);

      count++;
    }

    // Sorts by Y descending, so items in the lower row get higher z indices and draw in front of
    // the rows above. The int cast truncates, but the rows differ by 45, so it still separates
    // them. setZIndex inserts each item at index i, which pushes the kira effect, added earlier to
    // the same layer, after all items so it draws on top.
    items.sort(new Comparator<Actor>() {
      @Override
      public int compare(Actor o1, Actor o2) {
        return (int) (o2.getY() - o1.getY());
      }
    });
    for (int i = 0; i < items.size; i++) {
      items.get(i).setZIndex(i);
    }
  }

  private void showKiraKiraEffect() {
    // Plays the sound, then adds a kirakira effect anchored at the item layer's bottom centre.
    // Nothing in this scene removes it afterwards.
    addAction(Actions.sequence(
            Actions.run(new Runnable() {
              @Override
              public void run() {
                rootStage.seManager.play("se/kira.wav");
              }
            }),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                final KiraKiraEffectObject kiraKiraEffect = new KiraKiraEffectObject(rootStage);
                itemLayer.addActor(kiraKiraEffect);
                PositionUtil.setAnchor(kiraKiraEffect, Align.bottom, 0, 0);
              }
            })
    ));
  }

  private void showBlackBackground() {
    // The scene dims only when the status changes and the heart is not already at its maximum. The
    // black layer covers the room, while decorations and items get a gray tint because they sit
    // above that layer. Characters are not tinted.
    if (isStatusChanged && !isMaxHeart) {
      blackBackgroundLayer.setVisible(true);
      for (Actor deco : partyBackGroundDecoLayer.getChildren()) deco.setColor(Color.GRAY);
      for (Actor deco : partyFrontDecoLayer.getChildren()) deco.setColor(Color.GRAY);
      for (Actor item : itemLayer.getChildren()) item.setColor(Color.GRAY);
    }
  }

  private void showSmilingCharacters() {
    // Every character collected so far switches to its smiling image, including the walkers and
    // extras.
    for (PartyEffectChara chara : partyCharacters) {
      chara.setSmiling();
    }

    // A 0.2 s hop of 30 up and back marks the invited character.
    invitedChara.addAction(Actions.sequence(
            Actions.moveBy(0, 30, 0.1f),
            Actions.moveBy(0, -30, 0.1f)
    ));
  }

  private void showHeart() {
    // At maximum heart, the heart and balloon are skipped entirely. talkBalloon is then still
    // null, so showRewardDialog hides nothing.
    if (isMaxHeart) {
      showRewardDialog();
      return;
    }
    final Chara chara = CharaHolder.INSTANCE.findById(partyOpenInfo.charaId);
    final IntimacyHeart heart = new IntimacyHeart(rootStage, chara);
    heart.setScale(0.5f);
    contentLayer.addActor(heart);
    PositionUtil.setAnchor(heart, Align.bottom, 125, 250);
    // Once the heart effect finishes, a status change leads to the talk balloon. Otherwise the
    // reward dialog opens after KIRAKIRA_DURATION.
    heart.startEffect(partyOpenInfo.reward.heart, new Runnable() {
      @Override
      public void run() {
        heart.setVisible(false);
        if (isStatusChanged) {
          showTalkBalloon();
        } else {
          addAction(
                  Actions.delay(KIRAKIRA_DURATION, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                      showRewardDialog();
                    }
                  }))
          );
        }
      }
    });
  }

  private void showTalkBalloon() {
    final Lang lang = rootStage.gameData.sessionData.lang;
    final Chara chara = CharaHolder.INSTANCE.findById(partyOpenInfo.charaId);
    final String message = chara.getStatus4Text(lang);
    final String name = chara.getName(lang);
    talkBalloon = new TalkBalloon(rootStage);
    // Scale and horizontal offset both follow WIDE_SCALE, so the balloon keeps its position
    // relative to the heart on wide screens.
    talkBalloon.setScale(RootStage.WIDE_SCALE * 0.8f);
    contentLayer.addActor(talkBalloon);
    PositionUtil.setAnchor(talkBalloon, Align.bottom, RootStage.WIDE_SCALE * -160, 290);
    talkBalloon.setFlip(true);
    // Balloon appearance, text display and listener setup are chained through callbacks. Taps
    // before the text has finished reach no listener.
    talkBalloon.show(new Runnable() {
      @Override
      public void run() {
        talkBalloon.showTalkText(name, message, new Runnable() {
          @Override
          public void run() {
            touchArea.addListener(new ClickListener(){
              @Override
              public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer counts; touches from other fingers are ignored.
                if (event.getPointer() > 0) return;

                super.clicked(event, x, y);
                showRewardDialog();
              }
            });
          }
        });
      }
    });
  }

  private void showRewardDialog() {
    // Hides the text first and the balloon in that callback, so the two animations run in
    // sequence.
    if (talkBalloon != null) {
      talkBalloon.hideTalkText(new Runnable() {
        @Override
        public void run() {
          talkBalloon.hide(new Runnable() {
            @Override
            public void run() {
            }
          });
        }
      });
    }

    // The progress is applied here, after the animation, which is why init read the flags earlier.
    // Closing the collection view opens the result scene, with this scene passed as its parent.
    if (isStatusChanged) {
      final Chara chara = CharaHolder.INSTANCE.findById(partyOpenInfo.charaId);
      CollectionManager.addCharaProgress(rootStage.gameData, partyOpenInfo.charaId, partyOpenInfo.reward.heart);

      final CollectionScene collection = new CollectionScene(rootStage, Array.with(chara), farmScene, true) {
        @Override
        public void closeScene() {
          super.closeScene();

          new PartyResultScene(rootStage, farmScene, PartyEffectScene.this, partyOpenInfo).showScene(PartyEffectScene.this);
        }
      };
      collection.showScene(this);
    } else {
      final PartyResultScene partyResultScene = new PartyResultScene(rootStage, farmScene, this, partyOpenInfo);
      partyResultScene.showScene(this);
    }
  }

  @Override
  protected void dispose() {
    // Unloads every texture path that createRoomBackground recorded for this scene.
    for (String filePath : autoUnloadTextures) {
      Logger.debug(String.format("ResourceManager#unloadHomeBgTexture %s", filePath));
      ResourceManager.INSTANCE.unloadHomeTexture(filePath);
    }
  }

  @Override
  protected boolean onBack() {
    return false;
  }

  /**
   * Holds three CharaImage poses of one character, stacked at the centre and scaled alike.
   * setWalking, setStopping and setSmiling each leave exactly one of them visible. These setters
   * and setFlip use the images created in init, so init must have run before any of them is
   * called.
   */
  private static class PartyEffectChara extends AbstractComponent {
    public static final int WIDTH = 200;
    public static final int HEIGHT = 250;
    private static final float CHARA_SCALE = 0.73170733f;

    private final RootStage rootStage;
    private final int charaId;

    private CharaImage walkingImage;
    private CharaImage stoppingImage;
    private CharaImage smilingImage;
    private final Array<CharaImage> charaImages = new Array<>();

    public PartyEffectChara(RootStage rootStage, int charaId) {
      this.rootStage = rootStage;
      this.charaId = charaId;
    }

    @Override
    public void init() {
      setSize(WIDTH, HEIGHT);

      final Chara chara = CharaHolder.INSTANCE.findById(charaId);
      // The third argument selects which image of the character to load: walking, stopping and
      // smiling use 1, 6 and 8.
      walkingImage = new CharaImage(rootStage.assetManager, chara, 1);
      walkingImage.setScale(CHARA_SCALE);
      addActor(walkingImage);
      PositionUtil.setCenter(walkingImage, 0, 0);

      stoppingImage = new CharaImage(rootStage.assetManager, chara, 6);
      stoppingImage.setVisible(false);
      stoppingImage.setScale(CHARA_SCALE);
      addActor(stoppingImage);
      PositionUtil.setCenter(stoppingImage, 0, 0);

      smilingImage = new CharaImage(rootStage.assetManager, chara, 8);
      smilingImage.setVisible(false);
      smilingImage.setScale(CHARA_SCALE);
      addActor(smilingImage);
      PositionUtil.setCenter(smilingImage, 0, 0);

      // Collected so that setFlip reaches all three poses at once.
      charaImages.addAll(walkingImage, stoppingImage, smilingImage);

      // A new character starts in the walking pose. Callers switch it to stopping when it should
      // stand still.
      setWalking();
    }

    public void setWalking() {
      walkingImage.setVisible(true);
      stoppingImage.setVisible(false);
      smilingImage.setVisible(false);
    }

    public void setStopping() {
      walkingImage.setVisible(false);
      stoppingImage.setVisible(true);
      smilingImage.setVisible(false);
    }

    public void setSmiling() {
      walkingImage.setVisible(false);
      stoppingImage.setVisible(false);
      smilingImage.setVisible(true);
    }

    public void setFlip(boolean flip) {
      for (CharaImage image : charaImages) {
        image.setFlip(flip);
      }
    }
  }
}
