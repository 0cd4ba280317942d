/*
 * Builds the travel screen state: every character goes into either a team of at most three or the
 * rest list, and one destination model is made per saved slot, with new slots added until their
 * number matches the unlocked explores, capped at six. It may then start a travel event on a
 * random active destination and creates the window model. Rewards are computed from the current
 * team and the window's index; saveTeam writes the team's ids and restoreTeam swaps the saved
 * characters back into team positions.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.entity.staticdata.ExploreHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelEventLogic;
import com.quatera.school.scene.travel.logic.TravelLogic;
import com.quatera.school.scene.travel.logic.TravelReward;

import java.util.Comparator;
import java.util.TimeZone;

public class TravelModel {
	private final GameData gameData;
	private final TimeZone timeZone;
	public final Array<TravelCharacterModel> team = new Array<>(true, 3, TravelCharacterModel.class);
	public final Array<TravelCharacterModel> rest = new Array<>(true, 32, TravelCharacterModel.class);
	public final Array<TravelDestinationModel> destinations = new Array<>(true, 8, TravelDestinationModel.class);
	public final TravelWindowModel window;

	public TravelModel(final GameData gameData, boolean tutorial, TimeZone timeZone) {
		this.gameData = gameData;
		this.timeZone = timeZone;

		// Set up team/rest
		final IntArray teamIds = getRandomTeam();
		final Array<Chara> charas = CharaHolder.INSTANCE.findAll();
		for (Chara chara : charas) {
			TravelCharacterModel tcm = new TravelCharacterModel(gameData, chara);
			// Matching characters arrive in holder order, so the sort below puts them back into
			// the order of teamIds.
			if (team.size < 3 && teamIds.contains(chara.id)) {
				team.add(tcm);
			} else {
				rest.add(tcm);
			}
		}
		team.sort(new Comparator<TravelCharacterModel>() {
			@Override
			public int compare(TravelCharacterModel o1, TravelCharacterModel o2) {
				return teamIds.indexOf(o1.chara.id) - teamIds.indexOf(o2.chara.id);
			}
		});

		// Set up destinations
		final Array<Explore> availableExplores = getUnlockedExplores(gameData);
		// With 4 unlocked explores and 2 saved slots, diff below is 2 and two slots are added; if
		// saved slots already exceed the cap, diff is negative and none are removed.
		final int maxDestinations = Math.min(6, availableExplores.size);
		final int currentSize = TravelDataManager.size(gameData);
		for (int i = 0; i < currentSize; i++) {
			TravelDestinationModel tdm = new TravelDestinationModel(gameData, i);
			destinations.add(tdm);
			// 待機状態が終了していればここで目的地を更新
			if (tdm.isCanceled() && !tdm.isWaiting()) {
				// A slot with no explore whose wait has finished gets a new explore right away.
				tdm.updateCanceled();
			}
		}

		// 新スロットのアンロック
		final int diff = maxDestinations - currentSize;
		if (diff > 0) {
			Logger.debug(String.format("Add %d new slot(s)", diff));
			for (int i = 0; i < diff; i++) {
				int diffIndex = TravelDataManager.addNewTravelData(gameData);
				// A negative index means no new slot could be created, so the loop stops early.
				if (diffIndex < 0) {
					break;
				}
				TravelDestinationModel diffModel = new TravelDestinationModel(gameData, diffIndex);
				if (tutorial) {
					diffModel.updateTutorial();
				} else {
					diffModel.update();
				}
				destinations.add(diffModel);
			}
		}

		initTravelEvent();

		window = new TravelWindowModel(gameData);
	}

	/**
	 * Shuffles all characters and keeps the first three whose status index is at least 2; fewer
	 * than three come back when not enough qualify.
	 */
	private IntArray getRandomTeam() {
		IntArray result = new IntArray(3);
		final Array<Chara> charas = CharaHolder.INSTANCE.findAll();
		charas.shuffle();
		for (Chara chara : charas) {
			if (result.size == 3) {
				break;
			}
			// 友達以上のキャラに限定
			if (CollectionManager.getCharaStatus(gameData, chara.id).index >= 2) {
				result.add(chara.id);
			}
		}
		return result;
	}

	/**
	 * Keeps explores whose unlock level is at or below the player's level, in holder order.
	 */
	private static Array<Explore> getUnlockedExplores(GameData gameData) {
		final Array<Explore> array = new Array<>(true, 32, Explore.class);
		for (Explore explore : ExploreHolder.INSTANCE.findAll()) {
			if (explore.unlocked_lv > gameData.coreData.lv) {
				continue;
			}
			Logger.debug("availableExplore:" + explore.name_en);
			array.add(explore);
		}
		return array;
	}

	public TravelMeetModel createMeetModel(int exploreId, TravelReward reward) {
		return new TravelMeetModel(gameData, exploreId, team, reward);
	}

	public TravelItemModel createItemModel(int exploreId, TravelReward reward) {
		return new TravelItemModel(gameData, exploreId, team, reward);
	}

	public TravelReward determineReward() {
		final Array<Chara> teamCharas = createTeamCharaEntities();
		long time = System.currentTimeMillis();
		return TravelLogic.createTravelReward(gameData, window.getIndex(), teamCharas, time);
	}

	private Array<Chara> createTeamCharaEntities() {
		final Array<Chara> teamCharas = new Array<>(false, 0, Chara.class);
		for (TravelCharacterModel tcm : team) {
			teamCharas.add(tcm.chara);
		}
		return teamCharas;
	}

	public void saveTeam() {
		final IntArray teamIds = new IntArray(3);
		for (TravelCharacterModel tcm : team) {
			Logger.debug("New team chara name:" + tcm.chara.name_en);
			teamIds.add(tcm.chara.id);
		}
		TravelDataManager.updateTeam(gameData, teamIds);
	}

	/**
	 * For each saved id at position i, finds the model holding that character in team or rest and
	 * swaps characters with team[i], so team order ends up matching the saved ids. The labeled
	 * block stops the search after the first match in either array.
	 */
	public void restoreTeam() {
		final IntArray teamIds = TravelDataManager.getTeamIds(gameData);
		for (int i = 0; i < teamIds.size; i++) {
			int charaId = teamIds.get(i);
			TravelCharacterModel from = team.get(i);
			OUTER:
			{
				for (TravelCharacterModel to : team) {
					if (to.chara.id == charaId) {
						TravelCharacterModel.switchEntity(to, from);
						break OUTER;
					}
				}
				for (TravelCharacterModel to : rest) {
					if (to.chara.id == charaId) {
						TravelCharacterModel.switchEntity(to, from);
						break OUTER;
					}
				}
			}
		}
	}

	private void initTravelEvent() {
		long nowMills = System.currentTimeMillis();
		if (TravelEventLogic.shouldSetNewEvent(gameData, nowMills)) {
			Array<TravelDestinationModel> array = extractActiveDestinations();
			// libGDX Array.random returns null for an empty array, so with no active destination
			// no event is set.
			TravelDestinationModel tdm = array.random();
			if (tdm == null) {
				return;
			}
			tdm.checkNewEvent();
		}
	}

	public TravelReward createTutorialReward() {
		final Array<Chara> teamCharas = createTeamCharaEntities();
		return TravelLogic.createTutorialReward(gameData, window.getIndex(), teamCharas);
	}

	private Array<TravelDestinationModel> extractActiveDestinations() {
		Array<TravelDestinationModel> result = new Array<>(false, destinations.size, TravelDestinationModel.class);
		for (TravelDestinationModel model : destinations) {
			if (model.isCanceled()) {
				continue;
			}
			result.add(model);
		}
		return result;
	}
}
