/*
 * Checks ConnectorDBUpdater.update on an H2 file database opened through the ConnectorDB
 * persistence unit: states stored with constructor defaults must end with CallMiner disabled and
 * its host, user, password and directory name empty, while a state with its own CallMiner settings
 * keeps them.
 */
package com.dorlatro.client.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.connector.ConnectorState;

class ConnectorDBUpdaterTest
{
	@TempDir
	Path tmp;

	/** The number of states with enableCallMiner = on and the host, user, password and dir name given. */
	private static long count(EntityManager em, boolean on, String host, String other)
	{
		// One parameter fills user, password and dir name, so a row counts only when all three
		// equal it.
		return em.createQuery("SELECT COUNT(c) FROM ConnectorState c WHERE c.enableCallMiner = :on AND c.callMinerHost = :host"
				+ " AND c.callMinerUser = :other AND c.callMinerPassword = :other AND c.callMinerDirName = :other", Long.class)
				.setParameter("on", on).setParameter("host", host).setParameter("other", other).getSingleResult();
	}

	/** 150 old states (two pages) get CallMiner off and cleared; a state that has it keeps it. */
	@Test
	void oldConnectorStatesGetCallMinerSettings()
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		// Points the persistence unit at a fresh H2 file in the temporary directory.
		properties.put("openjpa.ConnectionURL", "jdbc:h2:" + tmp.resolve("ConnectorDB").toAbsolutePath());
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("ConnectorDB", properties);
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		for (int i = 0; i < 150; i++)
			em.persist(new ConnectorState());
		ConnectorState callMiner = new ConnectorState();
		callMiner.setEnableCallMiner(true);
		callMiner.setCallMinerHost("cm.example");
		callMiner.setCallMinerUser("cm");
		callMiner.setCallMinerPassword("cm");
		callMiner.setCallMinerDirName("cm");
		em.persist(callMiner);
		em.getTransaction().commit();

		new ConnectorDBUpdater(em).update();
		// clear detaches every managed entity, so no object held from the inserts is reused.
		em.clear();

		assertEquals(150, count(em, false, "", ""));
		assertEquals(1, count(em, true, "cm.example", "cm"));
		em.close();
		emf.close();
	}
}
