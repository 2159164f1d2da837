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

	private static long count(EntityManager em, String where)
	{
		return em.createQuery("SELECT COUNT(c) FROM ConnectorState c WHERE " + where, Long.class).getSingleResult();
	}

	/** 150 old states (two pages) get CallMiner off and cleared; a state that has it keeps it. */
	@Test
	void oldConnectorStatesGetCallMinerSettings()
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("openjpa.ConnectionURL", "jdbc:h2:" + tmp.resolve("ConnectorDB").toAbsolutePath());
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("ConnectorDB", properties);
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		for (int i = 0; i < 150; i++)
			em.persist(new ConnectorState());
		ConnectorState callMiner = new ConnectorState();
		callMiner.setEnableCallMiner(true);
		callMiner.setCallMinerHost("cm.example");
		em.persist(callMiner);
		em.getTransaction().commit();

		new ConnectorDBUpdater(em).update();
		em.clear();

		assertEquals(0, count(em, "c.enableCallMiner IS NULL"));
		assertEquals(150, count(em, "c.enableCallMiner = false AND c.callMinerHost = '' AND c.callMinerUser = ''"
				+ " AND c.callMinerPassword = '' AND c.callMinerDirName = ''"));
		assertEquals(1, count(em, "c.enableCallMiner = true AND c.callMinerHost = 'cm.example'"));
		em.close();
		emf.close();
	}
}
