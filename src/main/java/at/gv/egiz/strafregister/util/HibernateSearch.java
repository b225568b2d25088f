/*
 * Collects positional query parameters together with their Hibernate types, then runs an HQL query
 * with search or a count over it with count. Parameters bind to the "?" placeholders in the order
 * they were added, so add calls must follow placeholder order. Each call opens and commits its own
 * transaction. It runs on the session given to the constructor, or, if that was null, on
 * HibernateUtil's current session, which it then closes.
 */
package at.gv.egiz.strafregister.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/**
 * Contains convenience methods to search objects with "interesting" search
 * terms like unencoded strings and dates.
 * 
 */
public class HibernateSearch {
  protected Session session_ = null;
  /**
   * params_ and types_ are parallel lists: index i of both describes placeholder i. They are never
   * cleared, so a second query on the same instance still gets the earlier parameters.
   */
  protected ArrayList params_ = new ArrayList();
  protected ArrayList types_ = new ArrayList();

  public HibernateSearch(Session session) {
    session_ = session;
  }

  public void addString(String string) {
    params_.add(string);
    types_.add(new StringType());
  }

  public void addLong(long l) {
    params_.add(Long.valueOf(l));
    types_.add(new LongType());
  }

  public void addInt(int l) {
    params_.add(Integer.valueOf(l));
    types_.add(new IntegerType());
  }

  public void addDate(Date l) {
    params_.add(l);
    types_.add(new DateType());
  }

  public List search(String expression) throws HibernateException {
    Object[] params = new Object[params_.size()];
    Type[] types = new Type[params_.size()];
    for (int i = 0;i < params_.size(); i++) {
      params[i] = params_.get(i);
      types[i] = (Type) types_.get(i);
    }
    Session session = null;
    // A caller-supplied session is left open; the caller owns and closes it.
    if (session_ == null) {
      session = HibernateUtil.currentSession();
    } else {
      session = session_;
    }
    Transaction tx = session.beginTransaction();
    Query query = session.createQuery(expression);
    for (int i = 0;i < params.length; i++) {
      // Dispatches on the recorded type. The four add methods only record these four types, so
      // every entry matches one branch.
      if (types[i] instanceof StringType) {
        query.setString(i, (String) params[i]);
      } else if (types[i] instanceof LongType) {
        query.setLong(i, ((Long) params[i]).longValue());
      } else if (types[i] instanceof IntegerType) {
        query.setLong(i, ((Integer) params[i]).intValue());
      } else if (types[i] instanceof DateType) {
        query.setDate(i, (Date) params[i]);
      }
    }
    List list = query.list();
    // Commits after list() has returned the results.
    tx.commit();
    if (session_ == null) {
      HibernateUtil.closeSession();
    }
    return list;
  }
  public int count(String expression) throws HibernateException {
    Object[] params = new Object[params_.size()];
    Type[] types = new Type[params_.size()];
    for (int i = 0;i < params_.size(); i++) {
      params[i] = params_.get(i);
      types[i] = (Type) types_.get(i);
    }
    Session session = null;
    if (session_ == null) {
      session = HibernateUtil.currentSession();
    } else {
      session = session_;
    }
    Transaction tx = session.beginTransaction();
    // E.g. "Foo as f where f.x = ?" becomes "select count(*) from Foo as f where f.x = ?".
    Query query = session.createQuery("select count(*) from "+expression);
    for (int i = 0;i < params.length; i++) {
      if (types[i] instanceof StringType) {
        query.setString(i, (String) params[i]);
      } else if (types[i] instanceof LongType) {
        query.setLong(i, ((Long) params[i]).longValue());
      } else if (types[i] instanceof IntegerType) {
        query.setLong(i, ((Integer) params[i]).intValue());
      } else if (types[i] instanceof DateType) {
        query.setDate(i, (Date) params[i]);
      }
    }
    Object ret = query.uniqueResult();
    tx.commit();
    if (session_ == null) {
      HibernateUtil.closeSession();
    }
    // A null unique result is reported as -1.
    if (ret==null) return -1; 
    return ((Integer)ret).intValue();
  }

}
