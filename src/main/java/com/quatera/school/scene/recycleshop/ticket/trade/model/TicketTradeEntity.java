/*
 * Describes one tradeable entry for display and purchase: its id, atlas image, amount, price and
 * text, product id and trade type with rarity.
 */
package com.quatera.school.scene.recycleshop.ticket.trade.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public interface TicketTradeEntity {

    int getId();

    TextureAtlas.AtlasRegion getAtlasRegion(AssetManager assetManager, String atlasName);

    String getAtlasName();

    int getAmount();

    int getPrice();

    String getPriceText();

    String getProductId();

    TicketTradeType getTradeType();

}
