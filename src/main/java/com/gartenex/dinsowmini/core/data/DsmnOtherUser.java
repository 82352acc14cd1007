/*
 * Holds basic details of another user, namely an id, a name, two profile URLs, an email and an
 * ejbUserId, as plain strings that start as "". Unlike the annotated data classes, it carries no
 * Gson annotations, so a Gson instance that requires @Expose includes none of its fields. Every
 * accessor reads or writes its field directly.
 */
package com.gartenex.dinsowmini.core.data;

// =========================================================================
public class DsmnOtherUser
{
    private String userId = "";
    
    private String name = "";
    
    private String facebookProfileUrl = "";
    
    private String googleProfileUrl = "";
    
    private String email = "";
    
    /**
     * Kept apart from userId; the two ids are independent fields, and nothing here links them.
     */
    private String ejbUserId = "";

    public DsmnOtherUser()
    {
        super();
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFacebookProfileUrl()
    {
        return facebookProfileUrl;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl)
    {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    public String getGoogleProfileUrl()
    {
        return googleProfileUrl;
    }

    public void setGoogleProfileUrl(String googleProfileUrl)
    {
        this.googleProfileUrl = googleProfileUrl;
    }

    public String getEjbUserId()
    {
        return ejbUserId;
    }

    public void setEjbUserId(String ejbUserId)
    {
        this.ejbUserId = ejbUserId;
    }  
    
    public String getEmail()
    {
        return email;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }
} // end class DsmnOtherUser
// =========================================================================
