/*
 * Translates nested recording search and filter criteria into JPA Criteria API predicates and runs
 * them against RecordingMetaData entities. Results come back as a full or paged list, a match
 * count, a summed file size, or a single row looked up by file name. Three private getPredicate
 * overloads form a pipeline: the two-criteria version builds one predicate per criteria object,
 * each criteria object folds its criterion groups, and the group version walks each group's items,
 * recursing into nested groups and mapping each single criterion onto entity attribute paths. Each
 * public query method builds its query, logs it at debug level, and runs it inside a transaction
 * that it opens only when none is already active on the shared entity manager.
 */
package com.dorlatro.client.archive;

import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingBitSetAttributeCriterion;
import com.dorlatro.client.db.search.RecordingBooleanAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.db.search.RecordingStringAttributeCriterion;
import com.dorlatro.db.DBCodec;
import com.dorlatro.db.GenericDAO;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.Joinable;

import java.sql.Time;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The query methods use the em and persistentClass members that are not declared here and so come
 * from GenericDAO. The find methods and findForFileName call em.clear() first, which detaches
 * every entity this manager currently holds.
 */
public class RecordingMetaDataDAO extends GenericDAO<RecordingMetaData> {
	private static Logger logger = LoggerFactory
			.getLogger(RecordingMetaDataDAO.class);

	/**
	 * Folds the group's items left to right with no precedence. Each item's conjunction joins it
	 * to the predicate built so far, and an item with no conjunction replaces that predicate. For
	 * items A (no conjunction), B (AND) and C (OR), the result is (A and B) or C. A conjunction
	 * other than AND or OR leaves the running predicate unchanged.
	 */
	private Predicate getPredicate(
			Root<RecordingMetaData> r, 
			CriteriaBuilder cb,
			RecordingCriterionGroup criterionGroup) {
		Predicate p = null;
		
		List<Joinable> joinableList = criterionGroup.getCriterionList();
		for (Joinable j : joinableList) {
			Predicate cp = null;

			// recurse for grouped criteria
			if (j instanceof RecordingCriterionGroup) {
				RecordingCriterionGroup rcg = ((RecordingCriterionGroup) j); 
				// A nested group is built by recursion and then joined by the nested group's own
				// conjunction, exactly like a single criterion. The continue skips the
				// single-criterion mapping below.
				if (rcg.getConjunction() != null) {
					switch (rcg.getConjunction()) {
						case AND:
							p = cb.and(p, getPredicate(r, cb, rcg));
							break;
						case OR:
							p = cb.or(p, getPredicate(r, cb, rcg));
							break;
						default:
							break;
					}
				} else {
					p = getPredicate(r, cb, rcg);
				}

				continue;
			}
			// End recursion, handle single criterion below ...
			
			if (j instanceof RecordingStringAttributeCriterion) {
				RecordingStringAttributeCriterion c =
					(RecordingStringAttributeCriterion) j;
				
				Path<String> po = null;
				// Each attribute maps to an entity property name. Root.get throws
				// IllegalArgumentException for a name the entity does not map, so these strings
				// must match RecordingMetaData.
				switch (c.getAttribute()) {
					case FROM_NUMBER:
						po = r.get("fromNumber");
						break;
					case TO_NUMBER:
						po = r.get("toNumber");
						break;
					case FROM_EXTENSION:
						po = r.get("fromExtension");
						break;
					case TO_EXTENSION:
						po = r.get("toExtension");
						break;
					case AGENT:
						po = r.get("agentName");
						break;
					case DTMF:
						po = r.get("dtmfDigits");
						break;
					case NOTES:
						po = r.get("notes");
						break;
					default:
						break;
				}
				
		    	String value = c.getValue();
		    	if (c.getAttribute() == RecordingAttribute.NOTES) {
		    		// Encode NOTES value for encoded searching if required
		    		value = DBCodec.encodeForSql(value);
		    	}
		    	
				// PATTERN hands the value to SQL LIKE with backslash as the escape character, so %
				// and _ act as wildcards and a preceding backslash makes them literal. A
				// comparator not listed here leaves cp null.
				switch (c.getComparator()) {
					case IS:
						cp = cb.equal(po, value);
						break;
					case IS_NOT:
						cp = cb.notEqual(po, value);
						break;
					case PATTERN:
						cp = cb.like(po, value, '\\');
						break;
					default:
						break;
				}
			} else if (j instanceof RecordingIntegerAttributeCriterion) {
				RecordingIntegerAttributeCriterion c =
					(RecordingIntegerAttributeCriterion) j;
				
				Path<Integer> po = null;
				switch (c.getAttribute()) {
					case DIRECTION:
						po = r.get("callDirection");
						break;
					case CHANNEL:
						po = r.get("channelNo");
						break;
					default:
						break;
				}
				
				// Integer attributes also accept LESS and MORE as strict comparisons; any other
				// comparator leaves cp null.
				switch (c.getComparator()) {
					case IS:
						cp = cb.equal(po, c.getValue());
						break;
					case IS_NOT:
						cp = cb.notEqual(po, c.getValue());
						break;
					case LESS:
						cp = cb.lessThan(po, c.getValue());
						break;
					case MORE:
						cp = cb.greaterThan(po, c.getValue());
						break;
					default:
						break;
				}
			} else if (j instanceof RecordingLongAttributeCriterion) {
				RecordingLongAttributeCriterion c =
					(RecordingLongAttributeCriterion) j;

				switch (c.getAttribute()) {
					case START_AT:
						// Match full date and time to the whole second, as the date and time
						// columns are stored
						long startAt = c.getValue().longValue();
						// Subtracting startAt % 1000 drops the milliseconds below a whole second;
						// for startAt 1234567 the compared instant is 1234000.
						Date d = new Date(startAt - startAt % 1000);
						
						Path<java.sql.Date> pd = r.get("startDate");
						Path<Time> pt = r.get("startTime");
						
						switch (c.getComparator()) {
							case IS:
								// IS needs both the date column and the time column to equal that
								// instant; IS_NOT is the negation of that pair.
								cp = cb.and(cb.equal(pd, d), cb.equal(pt, d));
								break;
							case IS_NOT:
								cp = cb.not(cb.and(cb.equal(pd, d), cb.equal(pt, d)));
								break;
							case BEFORE:
								// BEFORE holds when the date is earlier, or when the date is the
								// same and the time is earlier; AFTER below mirrors this with
								// later values.
								cp = cb.or(
										cb.lessThan(pd, d),
										cb.and(cb.equal(pd, d), cb.lessThan(pt, d)));
								break;
							case AFTER:
								cp = cb.or(
										cb.greaterThan(pd, d),
										cb.and(cb.equal(pd, d), cb.greaterThan(pt, d)));
								break;
							default:
								break;
						}
						break;
					case DURATION:
						// IS and IS_NOT match a range of 999 above the given
						// value, i.e. the whole second starting there.
						Path<Long> po = r.get("duration");
						
						switch (c.getComparator()) {
							case IS:
								// For value 5000, IS matches durations 5000 through 5999
								// inclusive, because BETWEEN includes both ends. LESS and MORE
								// compare against the raw value.
								cp = cb.between(po, c.getValue(), c.getValue() + 999);
								break;
							case IS_NOT:
								cp = cb.not(cb.between(po, c.getValue(), c.getValue() + 999));
								break;
							case LESS:
								cp = cb.lessThan(po, c.getValue());
								break;
							case MORE:
								cp = cb.greaterThan(po, c.getValue());
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			} else if (j instanceof RecordingBitSetAttributeCriterion) {
				RecordingBitSetAttributeCriterion c =
						(RecordingBitSetAttributeCriterion) j;

				switch (c.getAttribute()) {
					case FLAGS:
						// All these values need to match exactly
						BitSet v = c.getValue();
						switch (c.getComparator()) {
							case IS:
							case IS_NOT:
								// Bits 0, 1, 6, 7, 8, 5, 2 and 3 are compared with the eight
								// boolean columns in the order listed. Bit 4 and bits above 8 are
								// never read, and BitSet.get returns false for any bit that was
								// never set.
								cp = cb.and(
									cb.equal(r.get("tagged"), v.get(0)),
									cb.equal(r.get("archived"), v.get(1)),
									cb.equal(r.get("emergency"), v.get(6)),
									cb.equal(r.get("broadcast"), v.get(7)),
									cb.equal(r.get("multicast"), v.get(8)),
									cb.equal(r.get("locked"), v.get(5)),
									cb.equal(r.get("damaged"), v.get(2)),
									cb.equal(r.get("continued"), v.get(3)));
								// IS_NOT is the negation of the whole IS test.
								if (c.getComparator() == ComparatorType.IS_NOT)
									cp = cb.not(cp);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			} else if (j instanceof RecordingBooleanAttributeCriterion) {
				RecordingBooleanAttributeCriterion c =
					(RecordingBooleanAttributeCriterion) j;

				Path<Boolean> po = null;
				switch (c.getAttribute()) {
					// Only LOCKED is mapped for boolean criteria; it reads the same locked column
					// that the FLAGS bit set compares against bit 5.
					case LOCKED:
						po = r.get("locked");
						break;
					default:
						break;
				}
				
				switch (c.getComparator()) {
					case IS:
						cp = cb.equal(po, c.getValue());
						break;
					case IS_NOT:
						cp = cb.notEqual(po, c.getValue());
						break;
					default:
						break;
				}
			}
			
			// The finished criterion joins the running predicate by its own conjunction, under the
			// same rule used for nested groups above.
			if (j.getConjunction() != null) {
				switch (j.getConjunction()) {
					case AND:
						p = cb.and(p, cp);
						break;
					case OR:
						p = cb.or(p, cp);
						break;
					default:
						break;
				}
			} else {
				p = cp;
			}
		}

		return p;
	}
	
	private Predicate getPredicate(
			Root<RecordingMetaData> r,
			CriteriaBuilder cb,
			RecordingCriteria criteria) {
		// Null criteria, or criteria that the utility judges to match everything, yield null.
		// Callers read null as no restriction, so no WHERE clause is added.
		if (criteria == null || 
			RecordingCriteriaUtility.isMatchAllCriteria(criteria)) {
			return null;
		}

		Predicate p = null;
		List<RecordingCriterionGroup> rcgList =
			criteria.getCriterionGroupList();
		// Groups are folded left to right by each group's conjunction; a group without one
		// replaces everything folded so far.
		for (RecordingCriterionGroup rcg : rcgList) {
			if (rcg.getConjunction() != null) {
				switch (rcg.getConjunction()) {
					case AND:
						p = cb.and(p, getPredicate(r, cb, rcg));
						break;
					case OR:
						p = cb.or(p, getPredicate(r, cb, rcg));
						break;
					default:
						break;
				}
			} else {
				p = getPredicate(r, cb, rcg);
			}
		}
		
		return p;
	}

	private Predicate getPredicate(Root<RecordingMetaData> r,
			CriteriaBuilder cb,
			RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria) {
		Predicate searchPredicate = getPredicate(r, cb, searchCriteria);
		Predicate filterPredicate = getPredicate(r, cb, filterCriteria);
		
		// A null from either side means that side imposes no restriction, so only the non-null
		// predicate is kept. When both are present, the filter narrows the search by AND.
		if (searchPredicate == null && filterPredicate == null) {
			return null;
		}
		if (searchPredicate != null && filterPredicate == null) {
			return searchPredicate;
		}
		if (searchPredicate == null && filterPredicate != null) {
			return filterPredicate;
		}
		return cb.and(searchPredicate, filterPredicate);
	}

	public RecordingMetaDataDAO(EntityManager em) {
		super(em);
	}
	
	public List<RecordingMetaData> find(
			RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria)
		throws PersistenceException {
		// Clearing the persistence context makes the returned entities fresh instances loaded by
		// this query rather than ones already managed by this entity manager.
		em.clear();
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<RecordingMetaData> cq = cb.createQuery(persistentClass);
		Root<RecordingMetaData> r = cq.from(persistentClass);
		Predicate wherePredicate =
			getPredicate(r, cb, searchCriteria, filterCriteria);
		if (wherePredicate == null) {
			cq.select(r);
		} else {
			cq.select(r).where(wherePredicate);
		}
		// Rows come back with the highest startDateTime first. startDateTime is a separate
		// property from the startDate and startTime columns that the START_AT criterion compares.
		cq.orderBy(
				cb.desc(r.get("startDateTime")));

		TypedQuery<RecordingMetaData> tq = em.createQuery(cq);
		
		// The guard avoids building the query string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug(tq.toString());
		}
		
		boolean createTxn = false;
		try {
			// A transaction is begun only if none is active, and createTxn records that this
			// method owns it. Commit and rollback therefore touch only a transaction begun here,
			// and a caller's transaction is left for the caller to finish.
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			
			List<RecordingMetaData> res = tq.getResultList();
			
			if (createTxn) {
				em.getTransaction().commit();
			}
			return res;
		} catch (Throwable t) {
			// Any Throwable, including runtime errors, triggers a rollback if this method owns the
			// transaction. It is then rethrown wrapped in a PersistenceException with the original
			// cause attached.
			if (createTxn &&
					em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	//Optimized version for paging
	public List<RecordingMetaData> find(
			long startRow, int pageSize,
			RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria)
		throws PersistenceException {
		// Builds the same filtered query and ordering as the unpaged find, then limits the result
		// to one page.
		em.clear();
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<RecordingMetaData> cq = cb.createQuery(persistentClass);
		Root<RecordingMetaData> r = cq.from(persistentClass);
		Predicate wherePredicate =
			getPredicate(r, cb, searchCriteria, filterCriteria);
		if (wherePredicate == null) {
			cq.select(r);
		} else {
			cq.select(r).where(wherePredicate);
		}
		cq.orderBy(
				cb.desc(r.get("startDateTime")));

		// startRow is the zero-based offset of the first row and is narrowed to int because
		// setFirstResult takes an int. For startRow 40 and pageSize 20, rows 40 to 59 of the
		// ordered result are returned.
		TypedQuery<RecordingMetaData> tq =
				em.createQuery(cq)
				.setFirstResult((int) startRow)
				.setMaxResults(pageSize);
		
		if (logger.isDebugEnabled()) {
			logger.debug(tq.toString());
		}
		
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			
			List<RecordingMetaData> res = tq.getResultList();
			
			if (createTxn) {
				em.getTransaction().commit();
			}
			return res;
		} catch (Throwable t) {
			if (createTxn &&
					em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}
	
	public long getCount(
			RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria)
		throws PersistenceException {
		// Counts rows matching the same combined predicate as find, with no ordering and without
		// clearing the persistence context. A null predicate counts every row.
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<RecordingMetaData> r = cq.from(persistentClass);
		Predicate wherePredicate =
			getPredicate(r, cb, searchCriteria, filterCriteria);
		if (wherePredicate == null) {
			cq.select(cb.count(r));
		} else {
			cq.select(cb.count(r)).where(wherePredicate);
		}
		
		TypedQuery<Long> tq = em.createQuery(cq);
		
		if (logger.isDebugEnabled()) {
			logger.debug(tq.toString());
		}
		
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			
			Long cnt = tq.getSingleResult();
			
			if (createTxn) {
				em.getTransaction().commit();
			}
			return cnt.longValue();
		} catch (Throwable t) {
			if (createTxn &&
					em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	public long getFileSize(
			RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria)
		throws PersistenceException {
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<RecordingMetaData> r = cq.from(persistentClass);
		Predicate wherePredicate =
			getPredicate(r, cb, searchCriteria, filterCriteria);
		if (wherePredicate == null) {
			// fileSize is read and cast as Long so that SUM produces a Long, matching the query's
			// result type.
			cq.select(cb.sum(r.<Long>get("fileSize").<Long>as(Long.class)));
		} else {
			cq.select(cb.sum(r.<Long>get("fileSize").<Long>as(Long.class))).where(wherePredicate);
		}
		
		TypedQuery<Long> tq = em.createQuery(cq);
		
		if (logger.isDebugEnabled()) {
			logger.debug(tq.toString());
		}
		
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			
			Long sum = tq.getSingleResult();
			
			if (createTxn) {
				em.getTransaction().commit();
			}
			// SUM yields null when no rows match
			return (sum == null) ? 0L : sum.longValue();
		} catch (Throwable t) {
			if (createTxn &&
					em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}

	/**
	 * Looks up a row whose fileName equals the argument exactly, with no pattern matching.
	 */
	public RecordingMetaData findForFileName(String fileName)
			throws PersistenceException {
		em.clear();
		
		CriteriaBuilder cb = em.getCriteriaBuilder();
		CriteriaQuery<RecordingMetaData> cq = cb.createQuery(persistentClass);
		Root<RecordingMetaData> r = cq.from(persistentClass);
		
		Path<String> po = r.get("fileName");
		Predicate wherePredicate =
			cb.equal(po, fileName);
		cq.select(r).where(wherePredicate);

		TypedQuery<RecordingMetaData> tq = em.createQuery(cq);
		
		if (logger.isDebugEnabled()) {
			logger.debug(tq.toString());
		}
		
		boolean createTxn = false;
		try {
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				createTxn = true;
			}
			
			List<RecordingMetaData> res = tq.getResultList();
			
			if (createTxn) {
				em.getTransaction().commit();
			}
			// No match, or more than one match, returns null rather than throwing an exception.
			return (res.size() == 1) ? res.get(0) : null;
		} catch (Throwable t) {
			if (createTxn &&
					em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			
			throw new PersistenceException("Unexpected problem when searching the DB", t);
		}
	}
}
