/*
 * Builds the display model for one slot on a collection tab's reward track. The constructor
 * compares the slot's position with the tab's star counts from GameData to set the complete and
 * newStar flags. The getters turn those flags, plus whether CollectionData is present, into
 * colours and a Star. When collection data exists, its reward_type code is mapped once to a
 * RewardType constant, whose overridden methods then supply the icon actor and info id.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CollectionData;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.CollectionTab;
import com.quatera.school.scene.collection.layout.Star;

public class RewardItemModel {
	public final CollectionData collection;
	private final CollectionTab.Type type;
	/**
	 * True exactly when the constructor received non-null collection data; it selects the colour
	 * pair.
	 */
	private final boolean reward;
	/**
	 * Left null when collection is null, so getIconImage and getInfoRewardTypeId should only be
	 * called on reward slots.
	 */
	private RewardType rewardType;
	/**
	 * 報酬アイテム
	 */
	final static int REWARD_TYPE_RUBY = 1;
	final static int REWARD_TYPE_SHELL = 2;
	final static int REWARD_TYPE_ITEM = 3; // アイテム
	final static int REWARD_TYPE_DECO = 4; // デコ
	public final int position;
	private boolean newStar = false;
	private boolean complete = false;

	public RewardItemModel(CollectionData collection, GameData gd, CollectionTab.Type type, int position) {
		this.position = position;
		this.collection = collection;
		this.type = type;
		if(collection == null) {
			reward = false;
		} else {
			reward = true;
			rewardType = RewardType.getType(collection.reward_type);
		}
		// Example: with a display count of 2 and a star count of 4, positions 1 and 2 are complete
		// only, positions 3 and 4 are complete and new, and position 5 and above are neither.
		int starDisplayCount = type.getStarDisplayCount(gd);
		int starCount = type.getStarCount(gd);
		if(position <= starCount) {
			complete = true;
		}
		// A slot is new when it is already earned but lies beyond the number of stars shown so
		// far.
		if(starDisplayCount < position && position <= starCount) {
			newStar = true;
		}
	}

	public RewardType getRewardType() {
		return rewardType;
	}

	public Color getBgColor() {
		if(reward) {
			// Reward slots get one background/edge colour pair and plain slots get another; each
			// call returns a fresh Color.
			return new Color(248 / 255f, 169 / 255f, 164 / 255f, 1);
		} else {
			return new Color(250 / 255f, 223 / 255f, 155 / 255f, 1f);
		}
	}

	public Color getOuterEdgeColor() {
		if(reward) {
			return new Color(231 / 255f, 68 / 255f, 113 / 255f, 1f);
		} else {
			return new Color(236 / 255f, 182 / 255f, 104 / 255f, 1);
		}
	}

	public Star getStar(RootStage rs) {
		// newStar is tested first because every new slot is also complete and would otherwise get
		// the tab's star.
		if(newStar) {
			return Star.largeSilhouette(rs);
		} else if(complete) {
			return type.getStar(rs);
		} else {
			return Star.largeOrange(rs);
		}
	}

	/**
	 * Always returns the tab's star, whatever this slot's flags are.
	 */
	public Star getNewStar(RootStage rs) {
		return type.getStar(rs);
	}

	public boolean isReward() {
		return reward;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isNewStar() {
		return newStar;
	}

	public Actor getIconImage(RootStage rs) {
		return rewardType.getIconImage(rs, collection);
	}

	public int getInfoRewardTypeId() {
		return rewardType.getInfoRewardTypeId(collection);
	}

	public String getBonusNote() {
		// The position is passed to the tab as decimal text, for example "3".
		return type.getRewardText(Integer.toString(position));
	}

	public enum RewardType {
		/**
		 * The first argument is the reward_type code; the second is what getInfoRewardType
		 * returns.
		 */
		ruby(1, REWARD_TYPE_DECO) {
			@Override
			public Actor getIconImage(RootStage rs, CollectionData collection) {
				TextureAtlas commonAtlas = rs.assetManager.get("image/common.txt", TextureAtlas.class);
				return new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
			}

			// Currency rewards report id 0, while item, deco and home report the collection's
			// reward_id.
			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		},
		shell(2, REWARD_TYPE_ITEM) {
			@Override
			public Actor getIconImage(RootStage rs, CollectionData collection) {
				TextureAtlas commonAtlas = rs.assetManager.get("image/common.txt", TextureAtlas.class);
				return new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return 0;
			}
		},
		item(3, 5) {
			@Override
			public Actor getIconImage(RootStage rs, CollectionData collection) {
				TextureAtlas itemAtlas = rs.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				// The region name is built from the reward id; for example, reward_id 12 looks up
				// "item12".
				return new AtlasImage(itemAtlas.findRegion("item" + collection.reward_id));
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		deco(4, 6) {
			@Override
			public Actor getIconImage(RootStage rs, CollectionData collection) {
				return DecoImage.create(rs.assetManager, collection.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		},
		home(5, 15) {
			@Override
			public Actor getIconImage(RootStage rs, CollectionData collection) {
				return HomeDecoImage.createHomeDecoImage(rs.assetManager, collection.reward_id);
			}

			@Override
			public int getInfoRewardTypeId(CollectionData collection) {
				return collection.reward_id;
			}
		};
		private final int type;
		private final int infoRewardType;

		RewardType(int type, int infoRewardType) {
			this.type = type;
			this.infoRewardType = infoRewardType;
		}

		public int getInfoRewardType() {
			return infoRewardType;
		}

		public abstract Actor getIconImage(RootStage rs, CollectionData collection);

		public abstract int getInfoRewardTypeId(CollectionData collection);

		/**
		 * Codes 1 to 5 map to the constants in declaration order. Any other code throws
		 * IllegalArgumentException, which propagates out of the RewardItemModel constructor.
		 */
		public static RewardType getType(int type) {
			switch(type) {
			case REWARD_TYPE_RUBY:
				return ruby;
			case REWARD_TYPE_SHELL:
				return shell;
			case REWARD_TYPE_ITEM:
				return item;
			case REWARD_TYPE_DECO:
				return deco;
			case 5:
				return home;
			default:
				throw new IllegalArgumentException("invalid type");
			}
		}
	}
}
