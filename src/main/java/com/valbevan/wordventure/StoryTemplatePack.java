/*
 * Holds one purchasable pack of story templates, built either from a JSON object or from explicit
 * values. The JSON path also asks DB whether the pack is owned.
 */
package com.valbevan.wordventure;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryTemplatePack implements Serializable
{
    // fields to be persisted
    private long id;
    private String name;
    private String productIdentifier;
    private String longDescription;
    private String shortDescription;
    private boolean isFeatured;
    // fields that are fetched and calculated on load
    private boolean isOwned;

    public long getId() {
        return id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Returns a boxed value from the primitive field, so it is never null.
     */
    public Boolean isOwned() {
        return isOwned;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    /**
     * If any key is missing or has the wrong type, the JSONException is only printed. Fields read
     * before the failure keep their values, and the rest stay at defaults: 0, null, or false.
     * Ownership is not looked up in that case.
     */
    StoryTemplatePack(JSONObject jsonObj)
    {
        try
        {
            this.id = jsonObj.getInt("id");
            this.productIdentifier = jsonObj.getString("productidentifier");
            this.name = jsonObj.getString("name");
            this.longDescription = jsonObj.getString("longdescription");
            this.shortDescription = jsonObj.getString("shortdescription");
            // Only the integer 1 means featured, so "isfeatured": 0 or 2 both give false.
            this.isFeatured = 1 == jsonObj.getInt("isfeatured");
            // Ownership is read from DB by id at construction time, so a later purchase is not
            // reflected in an existing instance.
            this.isOwned = DB.isStoryTemplatePackOwnedById(this.id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    StoryTemplatePack(int id, String productIdentifier, String name, String longDescription, String shortDescription, boolean isFeatured, boolean isOwned)
    {
        this.id = id;
        this.name = name;
        this.productIdentifier = productIdentifier;
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.isFeatured = isFeatured;
        this.isOwned = isOwned;
    }

    /**
     * Comparing from the constant side means a pack with a null product identifier simply is not a
     * freebie, rather than throwing.
     */
    public boolean isFreebie()
    {
        if("com.valbevan.RadLibs.Freebies".equals(this.productIdentifier))
        {
            return true;
        }
        return false;
    }
}
