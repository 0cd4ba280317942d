/*
 * Wraps one PurchaseEntity with its kind and the game data. It gives the view a localized kind
 * name, the ruby shortfall for the entity's price and whether the first-purchase campaign applies.
 * largeEffect is filled in after construction by PurchaseTabModel in this package.
 */
package com.quatera.school.scene.purchase.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.logic.FirstPurchaseCampaignManager;

public class PurchaseItemModel {
    private final GameData gameData;
    public final Type type;
    public final PurchaseEntity entity;
    /**
     * Package-private so PurchaseTabModel can set it; it stays false unless that code sets it.
     */
    boolean largeEffect = false;

    public enum Type {
        ruby {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_ruby", "");
            }
        },
        shell {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("w_shell", "");
            }
        },
        welcome {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("sh_text16", "");
            }
        },
        ;

        public abstract String getName();
    }

    public PurchaseItemModel(GameData gameData, Type type, PurchaseEntity entity) {
        this.gameData = gameData;
        this.type = type;
        this.entity = entity;
    }

    public int calcShortRubyCount() {
        // Price minus owned rubies: a price of 120 with 100 owned gives 20, and a zero or negative
        // result means the owned rubies suffice.
        return entity.getPrice() - gameData.coreData.ruby;
    }

    public boolean isLargeEffect() {
        return largeEffect;
    }

    public boolean hasFirstPurchaseCampaign() {
        // Only ruby items consult the campaign manager; shell and welcome items never report it.
        switch (type) {
        case ruby:
            return FirstPurchaseCampaignManager.hasCampaign(gameData);
        default:
            return false;
        }
    }
}
