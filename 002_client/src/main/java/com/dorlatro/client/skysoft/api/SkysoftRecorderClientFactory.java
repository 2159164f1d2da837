package com.dorlatro.client.skysoft.api;

/**
 * Creates Skysoft recorder client.
 * 
 */
public interface SkysoftRecorderClientFactory
{

   /**
    * Create Skysoft recorder client.
    * 
    * @param recorderId
    *           client ID ([0, 255])
    * 
    * @return service recorder client or NULL if client could not be created
    */
   SkysoftRecorderClient getClient(int recorderId);

}
