/*
 * Builds the purchasable tiles for one shop tab. The ruby tab lists an optional welcome package
 * first, then the rubies chosen by selectRubies, sorted by their orders value. Each ruby is
 * wrapped in an anonymous PurchaseEntity that reads ruby data, session price strings and the
 * purchase-bonus order captured at setup. The shell tab lists every shell, with its amount and
 * ruby price taken from the player's current level. setUpItems clears and rebuilds the list, so it
 * can be called again to refresh it.
 */
package com.quatera.school.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.remotedata.Ruby;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Shell;
import com.quatera.school.entity.staticdata.ShellHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.SaleManager;
import com.quatera.school.logic.WelcomePackageManager;

import java.util.Comparator;

public class PurchaseTabModel {
    /**
     * Ordered array; setUpItems clears and refills it, so items added elsewhere are lost on each
     * rebuild.
     */
    public final Array<PurchaseItemModel> items = new Array<>(true, 128, PurchaseItemModel.class);
    private GameData gameData;
    public final TabType type;
    public final String title;

    /**
     * Tab kinds in the order PurchaseModel creates tabs; index matches the ordinal for ruby and
     * shell.
     */
    public enum TabType {
        ruby(0) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_ruby_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money2";
            }
        },
        shell(1) {
            @Override
            String getTitleLocalizeKey() {
                return "pt_shell_tab";
            }

            @Override
            public String getIconKey() {
                return "common_icon_money1";
            }
        },
        ;
        abstract String getTitleLocalizeKey();

        public abstract String getIconKey();

        public final int index;

        private TabType(int index) {
            this.index = index;
        }
    }

    public PurchaseTabModel(GameData gameData, TabType type) {
        this.gameData = gameData;
        this.type = type;
        // The title text is looked up once here, so a later language change does not update it.
        this.title = LocalizeHolder.INSTANCE.getText(type.getTitleLocalizeKey(), "");
    }

    public void setUpItems(IapManager iapManager) {
        items.clear();
        switch (type) {
        case ruby:
            setUpRubyItems(iapManager);
            return;
        case shell:
            setUpShellItems();
            return;
        default:
            return;
        }
    }

    private void setUpRubyItems(IapManager iapManager) {
        // The welcome pack is offered only while the manager allows it at the current time, and it
        // is added before all rubies.
        if (WelcomePackageManager.canPurchase(gameData, iapManager, System.currentTimeMillis())) {
            PurchaseItemModel item = new PurchaseItemModel(gameData, PurchaseItemModel.Type.welcome, new PurchaseEntity() {
                @Override
                public String getProductId() {
                    return WelcomePackageManager.getDefaultProductId(gameData);
                }

                @Override
                public String getImageName() {
                    return "ruby-welcomepack";
                }

                @Override
                public String getAtlasName() {
                    return "image/money_1.txt";
                }

                @Override
                public boolean isSale() {
                    return false;
                }

                @Override
                public boolean isPurchaseBonus() {
                    return false;
                }

                @Override
                public int getId() {
                    // Its id is -1 and its price and amount are 0; only the product id and its
                    // price string identify this tile.
                    return -1;
                }

                @Override
                public int getPrice() {
                    return 0;
                }

                @Override
                public int getAmount() {
                    return 0;
                }

                @Override
                public String getPriceText() {
                    // Looked up by product id in the session price strings, with an empty-string
                    // default.
                    return gameData.sessionData.priceStrings.get(getProductId(), "");
                }
            });
            items.add(item);
        }
        // Read once per rebuild; -1 means the bonus product matches no ruby, which turns the bonus
        // flag off for every tile.
        int bonusOrder = getBonusOrder();
        for (final Ruby ruby : selectRubies(gameData, System.currentTimeMillis())) {
            String[] rubyAssetNames = getRubyAssetNames(ruby);
            PurchaseItemModel item = new PurchaseItemModel(gameData, PurchaseItemModel.Type.ruby, new PurchaseEntity() {
                @Override
                public String getProductId() {
                    return ruby.product_id;
                }

                @Override
                public String getImageName() {
                    return rubyAssetNames[1];
                }

                @Override
                public String getAtlasName() {
                    return rubyAssetNames[0];
                }

                @Override
                public int getId() {
                    return ruby.id;
                }

                @Override
                public boolean isSale() {
                    // Any nonzero sale_id marks the ruby as a sale variant.
                    return ruby.sale_id != 0;
                }

                @Override
                public boolean isPurchaseBonus() {
                    if (bonusOrder < 0) {
                        return false;
                    }
                    // Rubies ranked at or after the bonus product carry the bonus: with bonusOrder
                    // 3, orders 3 and 5 qualify and 2 does not.
                    return ruby.orders >=  bonusOrder;
                }

                @Override
                public int getAmount() {
                    // The shown amount is free plus paid currency; for example, 50 free and 100
                    // paid gives 150.
                    return ruby.virtual_currency_free + ruby.virtual_currency_paid;
                }

                @Override
                public int getPrice() {
                    // The numeric price stays 0; what is displayed comes from getPriceText.
                    return 0;
                }

                @Override
                public String getPriceText() {
                    return gameData.sessionData.priceStrings.get(ruby.product_id, "");
                }
            });
            // Image ids 4 to 6 get the large effect.
            item.largeEffect = ruby.image_id == 4 || ruby.image_id == 5 || ruby.image_id == 6;
            items.add(item);
        }
    }

    private void setUpShellItems() {
        Array<Shell> shells = ShellHolder.INSTANCE.findAll();
        // Level row for the player's current level, captured once; each shell's amount indexes its
        // shell_price.
        final Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
        for (final Shell shell : shells) {
            String[] shellAssetNames = getShellAssetNames(shell);
            PurchaseItemModel item = new PurchaseItemModel(gameData, PurchaseItemModel.Type.shell, new PurchaseEntity() {
                @Override
                public String getProductId() {
                    return "";
                }

                @Override
                public int getId() {
                    return shell.id;
                }

                @Override
                public String getImageName() {
                    return shellAssetNames[1];
                }

                @Override
                public String getAtlasName() {
                    return shellAssetNames[0];
                }

                @Override
                public int getAmount() {
                    // Offset by one: shell id 3 reads shell_price[2].
                    return level.shell_price[shell.id - 1];
                }

                @Override
                public int getPrice() {
                    // Converts the shell amount to a ruby price for the current level and
                    // recomputes it on each call.
                    return CalcUtil.toRuby(gameData.coreData.lv, getAmount());
                }

                @Override
                public String getPriceText() {
                    return Integer.toString(getPrice());
                }

                @Override
                public boolean isSale() {
                    return false;
                }

                @Override
                public boolean isPurchaseBonus() {
                    return false;
                }
            });
            // Shell ids 4 to 6 get the large effect, mirroring the ruby image ids.
            item.largeEffect = shell.id == 4 || shell.id == 5 || shell.id == 6;
            items.add(item);
        }
    }

    /**
     * Without a sale, only rubies with sale_id 0 are listed. During a sale, rubies named by the
     * sale's product id list come first in list order, and unknown ids are logged and skipped.
     * Non-sale rubies are then appended unless their id equals a listed sale ruby's id minus 5, so
     * a sale ruby with id 8 hides the regular ruby with id 3. The whole list is then sorted by
     * orders ascending.
     */
    static Array<Ruby> selectRubies(GameData gameData, long now) {
        final Array<Ruby> rubies = new Array<>(true, 6, Ruby.class);
        if (SaleManager.hasSale(gameData, now)) {
            final IntArray productIds = new IntArray(false, 6);
            for (String productId : gameData.sessionData.sale.productIdList) {
                Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(productId);
                if (ruby == null) {
                    Logger.debug("Invalid product_id for sale. product_id:" + productId);
                } else {
                    rubies.add(ruby);
                    productIds.add(ruby.id - 5);
                }
            }
            for (Ruby otherRuby : gameData.sessionData.rubyHolder.findAll()) {
                if (otherRuby.sale_id != 0) {
                    continue;
                }
                if (productIds.contains(otherRuby.id)) {
                    continue;
                }
                rubies.add(otherRuby);
            }
        } else {
            for (Ruby ruby : gameData.sessionData.rubyHolder.findAll()) {
                if (ruby.sale_id == 0) {
                    rubies.add(ruby);
                }
            }
        }

        rubies.sort(new Comparator<Ruby>() {
            @Override
            public int compare(Ruby o1, Ruby o2) {
                // Subtraction gives ascending order by orders, and equal values compare as 0.
                return o1.orders - o2.orders;
            }
        });
        return rubies;
    }

    /**
     * Finds the ruby whose product id matches the session's purchase bonus and returns its orders
     * value, or -1 when none matches.
     */
    private int getBonusOrder() {
        BonusRes bonusRes = gameData.sessionData.purchaseBonus;
        Ruby ruby = gameData.sessionData.rubyHolder.findByProductId(bonusRes.productId);
        if (ruby == null) {
            return -1;
        }
        return ruby.orders;
    }

    private String[] getRubyAssetNames(Ruby ruby) {
        // Atlas name at index 0 and region name at index 1; image ids above 6 clamp to 6, so
        // image_id 9 gives ruby-6.
        return new String[]{"image/money_1.txt", "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6)};
    }

    private String[] getShellAssetNames(Shell shell) {
        // The same clamping applies by shell id, so shell id 8 maps to shell-6.
        return new String[]{"image/money_1.txt", "shell-" + (shell.id < 6 ? shell.id : 6)};
    }
}
