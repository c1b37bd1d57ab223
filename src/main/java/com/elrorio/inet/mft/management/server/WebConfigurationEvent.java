/*
 * Request event that a handler answers by calling populate with the web configuration, tagged
 * properties and raw data. dispatch runs handlers through handleStateEvent and then calls
 * assertHandled, and populate is the method here that calls setHandled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent
  extends Event
{
  /**
   * Stays null until populate runs, as do the other two fields.
   */
  private WebConfiguration webConfiguration;
  private TaggedProperties[] properties;
  private byte[] data;
  
  public WebConfigurationEvent(EventContext context)
  {
    super(context);
  }
  
  public WebConfiguration getWebConfiguration()
  {
    return this.webConfiguration;
  }
  
  public TaggedProperties[] getProperties()
  {
    return this.properties;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public void populate(WebConfiguration w, TaggedProperties[] p, byte[] d)
  {
    Assert.notNull(w);
    this.webConfiguration = w;
    
    Assert.notNull(p);
    this.properties = p;
    
    Assert.notNull(d);
    this.data = d;
    
    setHandled();
  }
  
  /**
   * Returns this, so the caller can read the getters straight after dispatch.
   */
  public WebConfigurationEvent dispatch()
  {
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  @Override
  protected void accept(EventHandler handler)
  {
    ((ServiceStateEventHandler)handler).handleStateEvent(this);
  }
}
