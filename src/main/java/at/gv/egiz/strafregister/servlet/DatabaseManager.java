/*
 * Serves a database admin page where the action parameter decides whether the Hibernate-mapped
 * tables are recreated or dropped. It then forwards to /database.jsp with a result message and the
 * Hibernate properties. GET requests are handled exactly like POST.
 */
package at.gv.egiz.strafregister.servlet;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public class DatabaseManager extends HttpServlet
  {
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
      {
        doPost(request, response);
      }


    protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
      {
        String action = request.getParameter("action");

        Configuration config = SRBConfiguration.getHibernateConfiguration();

        // For create, existing tables are dropped first so that create starts from an empty
        // schema. Each SchemaExport call prints the DDL and also runs it against the database.
        if ("create".equals(action))
          {
            SchemaExport export = new SchemaExport(config);
            export.drop(true, true);
            export.create(true, true);
            request.setAttribute("success_message", "Die Tabellen wurden erfolgreich erzeugt.");
          }

        if ("drop".equals(action))
          {
            SchemaExport export = new SchemaExport(config);
            export.drop(true, true);
            request.setAttribute("success_message", "Die Tabellen wurden erfolgreich gelöscht.");
          }

        // Set on every request, including those with no action or an unknown one, which only
        // display the page.
        request.setAttribute("info_message", SRBConfiguration.getConfiguration().getProperties("Hibernate"));
        request.getRequestDispatcher("/database.jsp").forward(request, response);
      }

  }
