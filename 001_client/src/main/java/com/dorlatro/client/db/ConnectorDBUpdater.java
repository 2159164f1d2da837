/*
 * Fills in the CallMiner settings of stored ConnectorState rows whose enableCallMiner is null,
 * using the EntityManager passed to the constructor. update() runs this single step: a criteria
 * query first counts the matching rows, then pages of up to 100 are loaded, set to disabled with
 * an empty host, user, password and directory, and merged. Each page runs in its own transaction.
 * The manager is used here but not closed.
 */
package com.dorlatro.client.db;

import com.dorlatro.client.connector.ConnectorState;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorDBUpdater {
	private static Logger logger = LoggerFactory.getLogger(ConnectorDBUpdater.class);
	
	private EntityManager em;

	private void updateForCallMiner() {
		logger.info("Checking for CallMiner data update ...");
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<ConnectorState> r = cq.from(ConnectorState.class);
		Path<String> po = r.get("enableCallMiner");
		Predicate wherePredicate = cb.isNull(po);		
		cq.select(cb.count(r)).where(wherePredicate);
		TypedQuery<Long> tq = em.createQuery(cq);
		if(logger.isDebugEnabled())
			logger.debug(tq.toString());
		
		Long rowCount = null;
		try {			
			em.getTransaction().begin();
			rowCount = tq.getSingleResult();
			em.getTransaction().commit();
		} catch (Throwable t) {
			em.getTransaction().rollback();
			logger.error("Unexpected", t);
			return;
		}
		
		// Nothing to do when the count is zero. If the count query failed, the method has already
		// rolled back and returned.
		if(rowCount <= 0) {
			logger.info("Update for CallMiner not required");
			return;
		}
		
		logger.info("Records to update: "+rowCount);
		
		// Ceiling division. For 250 rows, 250/100 = 2 and 250 > 200 adds a third page, logged as 0
		// to 99, 100 to 199 and 200 to 250.
		int pageSize = 100;
		long pageCount = rowCount/pageSize;
		if(rowCount > pageSize*pageCount)
			pageCount++;
		
		for(long actualPageNo = 0; actualPageNo < pageCount; actualPageNo++) {
			long startRow = actualPageNo*pageSize;
			if((startRow + pageSize) < rowCount)			
				logger.info("Updating records "+startRow+" to "+(startRow+pageSize-1));
			else
				logger.info("Updating records "+startRow+" to "+rowCount);
			CriteriaBuilder cbu = em.getCriteriaBuilder();
			CriteriaQuery<ConnectorState> cqu = cbu.createQuery(ConnectorState.class);
			Root<ConnectorState> ru = cqu.from(ConnectorState.class);
			Path<String> pou = ru.get("enableCallMiner");
			Predicate wpu = cbu.isNull(pou);		
			cqu.select(ru).where(wpu);
			// Always the first page: updated rows no longer match the null filter
			TypedQuery<ConnectorState> tqu = em.createQuery(cqu).setFirstResult(0).setMaxResults(pageSize);
			if(logger.isDebugEnabled())
				logger.debug(tqu.toString());
			
			// A failure rolls back only the current page and stops the loop. Pages committed
			// earlier keep their new values, and the next call to update finds the rows that are
			// still null.
			try {			
				em.getTransaction().begin();
				List<ConnectorState> res = tqu.getResultList();
				for (ConnectorState cs : res) {
					cs.setEnableCallMiner(false);
					cs.setCallMinerHost("");
					cs.setCallMinerUser("");
					cs.setCallMinerPassword("");
					cs.setCallMinerDirName("");
					em.merge(cs);
				}
				em.getTransaction().commit();
			} catch (Throwable t) {
				em.getTransaction().rollback();
				t.printStackTrace();
				return;
			}
		}
		
		logger.info("Update for CallMiner done");
	}

	public ConnectorDBUpdater(EntityManager em) {
		super();
		this.em = em;
	}


	public void update() {
		logger.info("Connector DB updater starting ...");
		
		updateForCallMiner();
		
		logger.info("Connector DB updater done");
	}

}
