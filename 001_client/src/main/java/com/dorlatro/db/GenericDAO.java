package com.dorlatro.db;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

/**
 * Create, read, update and delete of one entity class through an entity manager. The entity
 * class is the type argument of the subclass, e.g. {@code class XDAO extends GenericDAO<X>}.
 * <p>
 * Each operation runs in the caller's transaction when one is active and in its own otherwise.
 * Failures are thrown as (unchecked) {@link PersistenceException}s.
 */
public abstract class GenericDAO<T>
{
	protected EntityManager em;
	protected Class<T> persistentClass;

	@SuppressWarnings("unchecked")
	public GenericDAO(EntityManager em)
	{
		this.em = em;
		// Walks up to the first parameterised superclass, so a subclass of XDAO still resolves X;
		// T must be fixed as a class there.
		Type t = getClass().getGenericSuperclass();
		while (!(t instanceof ParameterizedType))
			t = ((Class<?>) t).getGenericSuperclass();
		this.persistentClass = (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
	}

	/**
	 * The entity with this id, or null if there is none.
	 */
	public T find(Long id)
	{
		boolean createTxn = begin();
		try
		{
			T entity = em.find(persistentClass, id);
			commit(createTxn);
			return entity;
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	public void create(T entity)
	{
		boolean createTxn = begin();
		try
		{
			em.persist(entity);
			commit(createTxn);
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	/**
	 * All entities in one transaction: all or none are created.
	 */
	public void create(List<T> entityList)
	{
		boolean createTxn = begin();
		try
		{
			for (T entity : entityList)
				em.persist(entity);
			// Inside a caller's transaction nothing is committed here, and the caller decides
			// whether all or none are kept.
			commit(createTxn);
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	public void update(T entity)
	{
		boolean createTxn = begin();
		try
		{
			em.merge(entity);
			commit(createTxn);
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	public void update(List<T> entityList)
	{
		boolean createTxn = begin();
		try
		{
			for (T entity : entityList)
				em.merge(entity);
			commit(createTxn);
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	/**
	 * Deletes the entity with this id; an id without entity is ignored.
	 */
	public void delete(Long id)
	{
		boolean createTxn = begin();
		try
		{
			T entity = em.find(persistentClass, id);
			if (entity != null)
				em.remove(entity);
			commit(createTxn);
		}
		catch (RuntimeException e)
		{
			throw failed(createTxn, e);
		}
	}

	private boolean begin()
	{
		// An active transaction belongs to the caller; this class never commits or rolls it back.
		if (em.getTransaction().isActive())
			return false;
		em.getTransaction().begin();
		return true;
	}

	private void commit(boolean createTxn)
	{
		if (createTxn)
			em.getTransaction().commit();
	}

	private PersistenceException failed(boolean createTxn, RuntimeException e)
	{
		// Only a transaction opened here is rolled back, and only while it is still active; a
		// failed commit may already have ended it.
		if (createTxn && em.getTransaction().isActive())
			em.getTransaction().rollback();
		if (e instanceof PersistenceException)
			return (PersistenceException) e;
		// Other runtime exceptions are wrapped, so callers catch a single type.
		return new PersistenceException("Unexpected problem when accessing the DB", e);
	}
}
