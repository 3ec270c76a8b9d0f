package com.brariro.balloon;

import java.util.ArrayList;

/**
 * The EntityManager updates all registered entities and removes the ones
 * marked for removal.
 * Singleton pattern used. Static initialisation is used.
 */
public class EntityManager {
	
	
	private static class SingletonHolder {
        private static final EntityManager INSTANCE = new EntityManager();
    }
  
    
    private EntityManager() {
    }
    
    public static EntityManager getInstance() {
      return SingletonHolder.INSTANCE;
    }	
    // ------------------------------------------------------------------------------------
	
    private  ArrayList<Entity> 	entities;
    private  ArrayList<Entity>  entitiesToBeRemoved;
    private  int 				numberOfEntities;
    private  int 				incr; 
    
    private  RepresentationManager mReprMngr;

    /**
     * Initialize the EntityManager, should be called before using it.
     * The array has room to store maxEntities. Unnecessary memory allocation is avoided.
     */
    public void init() {

    	mReprMngr = RepresentationManager.getInstance();
    	
    	// MAX_ENTITIES is only the initial capacity, and the lists grow past it. Calling init
    	// again drops every registered entity.
    	entities = new ArrayList<Entity>(GameData.MAX_ENTITIES);
        entitiesToBeRemoved = new ArrayList<Entity>(GameData.MAX_ENTITIES);
        numberOfEntities = 0;
    }
    
    /**
     * Register an essential Entity inside the EnitityManager
     * @param o entity that needs to be registered
     */
    public void registerEntity(Entity o) {
        entities.add(o);
        // This is the update loop's bound and is re-read on every iteration, so an entity
        // registered during update() is updated in that same pass.
        numberOfEntities = entities.size();
        mReprMngr.createEntityRepresentation(o);
    }
    
    /**
     * remove an entity and its representation 
     * @param o entity that needs to be removed
     */
    public void removeEntity(Entity o) {
    	// Removal is deferred to the end of update(), so an entity can ask to be removed during
    	// its own update() without shifting indices in the running loop. Its representation is
    	// destroyed at once, but the entity is still updated for the rest of this pass.
    	entitiesToBeRemoved.add(o);
    	mReprMngr.destroyEntityRepresentation(o);
	}

	/**
     * Updates entity management
     */
    public void update() {
       	// Update all registered entities, then drop the ones that were
        // marked for removal.
        for (incr = 0; incr <  numberOfEntities; incr++) {
        	entities.get(incr).update();
        }
        // Remove entities that can be removed
        if(!entitiesToBeRemoved.isEmpty()){
        	int removableEntities = entitiesToBeRemoved.size();
            for (incr = 0; incr < removableEntities; incr++) {
            	// remove(Object) drops the first equal element. A second request for the same
            	// entity finds nothing.
            	entities.remove(entitiesToBeRemoved.get(incr));
            }
            numberOfEntities = entities.size();
            
            entitiesToBeRemoved.clear();
        }
    }
}
