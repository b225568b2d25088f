package at.gv.egiz.strafregister.util;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Access to the one Hibernate SessionFactory of the application: new sessions,
 * a session bound to the current thread, and save/update/delete of single
 * objects, each in its own session and transaction.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory = null;

	private static final ThreadLocal session = new ThreadLocal();

	/**
	 * Synchronized so that concurrent first calls build the factory only once.
	 */
	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = SRBConfiguration.getHibernateSessionFactory();
		}
		return sessionFactory;
	}

	public static Session newSession() throws HibernateException {
		return getSessionFactory().openSession();
	}

	/**
	 * One session per thread, opened on first use. It stays open until closeSession runs on the
	 * same thread, so every use must be paired with closeSession.
	 */
	public static Session currentSession() throws HibernateException {
		Session s = (Session) session.get();
		if (s == null) {
			s = newSession();
			session.set(s);
		}
		return s;
	}

	public static void closeSession() throws HibernateException {
		Session s = (Session) session.get();
		// The slot is cleared before close, so a failing close still leaves no stale session on
		// the thread.
		session.set(null);
		if (s != null) {
			s.close();
		}
	}

	public static void save(Object o) throws HibernateException {
		write(o, "save");
	}

	public static void update(Object o) throws HibernateException {
		write(o, "update");
	}

	public static void delete(Object o) throws HibernateException {
		write(o, "delete");
	}

	/** Saves, updates or deletes the object in its own session and transaction. */
	private static void write(Object o, String operation) throws HibernateException {
		// A fresh session, not the thread's, so the write commits on its own whatever the current
		// session holds.
		Session s = newSession();
		Transaction tx = null;
		try {
			tx = s.beginTransaction();
			if ("save".equals(operation)) {
				s.save(o);
			} else if ("update".equals(operation)) {
				s.update(o);
			} else {
				s.delete(o);
			}
			tx.commit();
		} catch (HibernateException e) {
			// tx is null only when beginTransaction itself failed, and then there is nothing to
			// roll back.
			if (tx != null) {
				tx.rollback();
			}
			throw e;
		} finally {
			s.close();
		}
	}
}
