/*
 * Starts the launcher activity under Robolectric and pumps GL frames and the main looper until the
 * settings table has loaded. It then checks that each of the 33 static-data holders has rows and
 * that ids stored in one table resolve in the table they point at. The checks cover levels,
 * function decos, items, characters, map cells, expansions, room data, story scripts and the tiles
 * of the default game data. The finally block tears the activity down while a helper thread plays
 * the GL thread, because a finishing activity otherwise waits for a frame nobody draws.
 */
package com.quatera.school.entity.staticdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.AndroidLauncher;
import com.quatera.school.constant.Constants;
import com.quatera.school.constant.StoryId;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.host.GdxDriver;
import com.quatera.school.scene.social.SocialDataManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bundled tables and texts load through the app's own start (RootStage: beforeLogo reads the
 * texts, LogoScene's afterLogo the 33 tables), and the ids they refer to each other by resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticDataLoadTest {

	@Test
	public void tablesLoadAndReferToEachOther() throws Exception {
		// setup() drives the activity through create, start and resume, but no GL surface exists
		// yet, so the game itself has not started.
		final ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		// Runs create() and then resize(1280, 720) on this thread, as the GL thread would; the
		// app's start and table loading only proceed after this.
		GdxDriver.surfaceCreated(1280, 720);
		// Allows at most 300 rounds of a 1/60 s frame plus 16 ms of looper time, about five
		// simulated seconds. A non-null setting is taken to mean the tables are in; if it never
		// appears, the loop just ends and the assertions below fail.
		for (int i = 0; i < 300 && SettingHolder.INSTANCE.getSetting() == null; i++) {
			GdxDriver.frame(1 / 60f);
			// Lets work posted to the Android main thread run between frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// The activity is torn down in finally, so a failed assertion does not leave it alive.
		try {
			final AbstractHolder<?>[] holders = {ShopHolder.INSTANCE, LevelHolder.INSTANCE, MapDataHolder.INSTANCE,
					QuestHolder.INSTANCE, CharaHolder.INSTANCE, FunctionDecoHolder.INSTANCE, ShellHolder.INSTANCE,
					CollectionDataHolder.INSTANCE, ItemHolder.INSTANCE, ItemLimitHolder.INSTANCE, ExpansionHolder.INSTANCE,
					ExploreHolder.INSTANCE, AnimationCharaHolder.INSTANCE, SettingHolder.INSTANCE,
					AnimationTitleHolder.INSTANCE, AwardHolder.INSTANCE, StoryScriptHolder.INSTANCE,
					AnimationLinkHolder.INSTANCE, AnimationLink2Holder.INSTANCE, ExpansionMapHolder.INSTANCE,
					TipsHolder.INSTANCE, AiHolder.INSTANCE, RoomShopHolder.INSTANCE, RoomListHolder.INSTANCE,
					RoomQuestHolder.INSTANCE, RoomDefaultHolder.INSTANCE, BoxListHolder.INSTANCE,
					SearchCharacterHolder.INSTANCE, SearchLvHolder.INSTANCE, SearchHouseHolder.INSTANCE,
					RecycleHolder.INSTANCE, TradeDecoHolder.INSTANCE, TradeItemHolder.INSTANCE};
			for (AbstractHolder<?> holder : holders) {
				// The holder's class name is the failure message, so the empty table is named.
				assertFalse(holder.getClass().getSimpleName(), holder.findAll().isEmpty());
			}
			// The default is the empty string, so an empty result means the key was not found.
			assertFalse(LocalizeHolder.INSTANCE.getText("top_start", "").isEmpty());
			assertNotNull(AiHolder.INSTANCE.select());

			// The range is inclusive, so levels 1 through MAX_LV each need exactly six shell
			// prices.
			for (int lv = 1; lv <= Constants.MAX_LV; lv++) {
				assertEquals(6, LevelHolder.INSTANCE.findById(lv).shell_price.length);
			}
			for (FunctionDeco func : FunctionDecoHolder.INSTANCE.findAll()) {
				assertNotNull("shop of function deco " + func.id, ShopHolder.INSTANCE.findById(func.shop_id));
				if (func.function_type == 2) {
					assertFalse(AnimationLinkHolder.INSTANCE.findPick(func.shop_id).isEmpty());
				} else if (func.function_type >= 3) {
					// function_type 3 maps to animation type 1; 4 and anything above map to 0.
					final int type = func.function_type == 3 ? 1 : 0;
					assertNotNull(AnimationLinkHolder.INSTANCE.findActiveFunc(func.shop_id, type));
					assertFalse(AnimationLinkHolder.INSTANCE.findStartFunc(func.shop_id, type).isEmpty());
				}
			}
			for (Item item : ItemHolder.INSTANCE.findAll()) {
				// Items with function_id 0 have no function deco, and their ingredients are not
				// checked either.
				if (item.function_id == 0) continue;
				assertNotNull("function of item " + item.id, FunctionDecoHolder.INSTANCE.findById(item.function_id));
				for (int ingredient : item.ingredient_id) assertNotNull(ItemHolder.INSTANCE.findById(ingredient));
			}
			for (Chara chara : CharaHolder.INSTANCE.findAll()) {
				assertNotNull(CharaHolder.INSTANCE.findById(chara.group_character_id));
				// The four animation ids are checked for every character.
				for (int anim : new int[]{1, 6, 8, 701}) {
					assertNotNull("chara " + chara.id + " anim " + anim, AnimationCharaHolder.INSTANCE.findAnimation(chara.id, anim));
				}
			}
			for (MapData cell : MapDataHolder.INSTANCE.findAll()) {
				// Zero means the cell has no default deco; any other id must be a shop row.
				assertTrue(cell.default_deco_id == 0 || ShopHolder.INSTANCE.findById(cell.default_deco_id) != null);
			}
			for (Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
				assertNotNull(ItemHolder.INSTANCE.findById(expansion.required_item1_id));
				assertNotNull(ExpansionMapHolder.INSTANCE.findExpansionByPosition(expansion.board_position[0], expansion.board_position[1]));
			}
			for (RoomDefault roomDefault : RoomDefaultHolder.INSTANCE.findAll()) {
				assertNotNull(RoomListHolder.INSTANCE.findById(roomDefault.room_list_id));
				// The room's category tab must equal the tab number of the shop row it names.
				assertEquals(roomDefault.category_tab, RoomShopHolder.INSTANCE.findById(roomDefault.room_shop_id).tab_number);
			}
			for (RoomQuest quest : RoomQuestHolder.INSTANCE.findAll()) {
				assertNotNull(RoomShopHolder.INSTANCE.findById(quest.id_specified));
				assertNotNull(CharaHolder.INSTANCE.findById(quest.required_character_id));
			}
			final Array<Integer> storyIds = new Array<>();
			// Stories 1, 5 and 50 are checked in addition to the listed ids; an id listed twice is
			// just checked again.
			storyIds.addAll(1, 5, 50);
			for (int id : StoryId.getStoryIdList()) storyIds.add(id);
			for (int storyId : storyIds) {
				final Array<StoryScript> rows = StoryScriptHolder.INSTANCE.findByStoryId(storyId);
				assertFalse("story " + storyId, rows.isEmpty());
				// The talk handlers read the rows before and after a talk row.
				assertTrue(rows.first().action != 0 && rows.peek().action != 0);
			}

			// Built from the loaded tables, so each non-null tile id must be a shop row.
			final GameData greg = SocialDataManager.createDefaultGameData();
			assertEquals("@@@@@@", greg.coreData.code);
			for (TileData[] column : greg.tiles) {
				for (TileData tile : column) {
					if (tile != null) assertNotNull("greg's deco " + tile.id, ShopHolder.INSTANCE.findById(tile.id));
				}
			}
		} finally {
			GdxDriver.withGlThreadStandIn(() -> {
				controller.get().finish();
				controller.pause().stop().destroy();
			});
		}
	}
}
