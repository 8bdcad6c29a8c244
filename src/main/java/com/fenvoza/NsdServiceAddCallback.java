/*
 * mDNS browser listener that turns each resolved responder into a ResolvedService and adds it to
 * the wrapper's shared discovered-services collection, tagged with the service type given at
 * construction.
 */
package com.fenvoza;

import com.garnolix.androidsdk.helpers.NsdWrapper;

import java.util.Map;

public class NsdServiceAddCallback
  implements MdnsBrowser.Listener
{
  public final NsdWrapper wrapper;
  public final String service;

  public NsdServiceAddCallback(NsdWrapper wrapper, String serviceType)
  {
    this.wrapper = wrapper;
    service = serviceType;
  }

  @Override
  public void onServicesFound(Map<String, MdnsRecords.Resolved> record)
  {
    // Only the map's values are read; an empty map adds nothing.
    for(MdnsRecords.Resolved responder: record.values())
    {
      // Entries build up across calls until NsdStopTask posts the collection.
      NsdWrapper.getDiscoveredServices(wrapper).add(wrapper.new ResolvedService(
        responder.service.name,
        responder.service.host,
        responder.address.ip,
        service,
        responder.text.values));
    }
  }
}
