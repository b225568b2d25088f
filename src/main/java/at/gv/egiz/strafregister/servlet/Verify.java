/*
 * Struts dispatch action with two steps for verifying a signed notification built from a WYSIWYG
 * template. prepare_verify renders the head and body of a fixed template for the versions given as
 * tv and sv, passes both versions on, seeds the form with the template id and returns to the input
 * page. do_verify rebuilds the template from the posted request and fills in the addressee's
 * names. It then verifies the posted signature value and time against that template and exposes
 * the check results and certificate details as request attributes for the result forward. Both
 * methods answer any exception with HTTP 500.
 */
package at.gv.egiz.strafregister.servlet;

import asit.common.Utils;
import asit.moa.client.verify.VerifyResult;
import asit.not.person.Adressat;
import asit.not.person.KompNatuerlichePerson;
import asit.not.signature.NotificationUtils;
import asit.not.store.data.Template;
import asit.not.template.DefaultTextElementFactory;
import asit.not.template.EditorFactory;
import asit.not.template.wysiwyg.WYSIWYGEditor;
import asit.not.template.wysiwyg.WYSIWYGTemplate;

import at.gv.egiz.strafregister.data.BescheidForm;
import at.gv.egiz.strafregister.not.store.config.StoreConfigurationImpl;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.w3c.dom.Document;

    public class Verify extends DispatchAction
      {

        /**
         * Reads template_id from the form and the tv and sv versions from request parameters. A
         * missing or non-numeric version makes Integer.parseInt throw, which ends in the 500
         * response below.
         */
        public ActionForward do_verify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
          {

            try
          {
            BescheidForm sbf = (BescheidForm)form;

            StoreConfigurationImpl sc = new StoreConfigurationImpl();
            EditorFactory factory = EditorFactory.getInstance();
            // Each call builds its own store configuration and hands it to the editor obtained
            // from the factory, so the editor reads templates from that store.
            WYSIWYGEditor editor = (WYSIWYGEditor)factory.getEditor("wysiwyg");
            editor.setStoreConfiguration(sc);

            String template_id = sbf.getTemplate_id();

            String tVersion = request.getParameter("tv");
            String sVersion = request.getParameter("sv");

            System.out.println("Verify versions: " + tVersion + "/" + sVersion);

            // The last two flags are both false here, whereas prepare_verify passes true as the
            // final argument.
            String htmlHead = editor.getHTMLOutput(template_id, Integer.parseInt(tVersion), template_id, Integer.parseInt(sVersion), "head", request, false, false);
            String htmlBody = editor.getHTMLOutput(template_id, Integer.parseInt(tVersion), template_id, Integer.parseInt(sVersion), "body", request, false, false);
            request.setAttribute("html_head", htmlHead);
            request.setAttribute("html_body", htmlBody);

            // The template object is rebuilt from the posted request. The stored Template record
            // with the same id supplies the VerfahrensID and, further down, the style sheet
            // profile.
            WYSIWYGTemplate template = (WYSIWYGTemplate)editor.updateTemplate(template_id, request);
            Template dataTemplate = sc.getTemplateStore().getTemplate(template_id);
            template.setVerfahrensID(dataTemplate.getVerfahrensID());
            DefaultTextElementFactory tef = (DefaultTextElementFactory)DefaultTextElementFactory.getInstance();

              // Set on the factory before it is given to the template and the person, so both
              // build text elements with this mode.
              tef.setMode(1);

            template.setTextElementFactory(tef);

            Document doc = Utils.createEmptyDocument(true);

            // The addressee is built only from the vorname and familienname parameters; a missing
            // parameter passes null to its setter.
            Adressat templateAdressat = new Adressat();   
            KompNatuerlichePerson person = new KompNatuerlichePerson();   
            person.setTextElementFactory(tef);

            person.setVorname(request.getParameter("vorname"));   
            person.setFamilienname(request.getParameter("familienname"));   
            templateAdressat.setPerson(person);

            template.setAdressat(templateAdressat);


            // Verifies sigvalue and sigtime against the template serialized into the empty DOM
            // document. sv is passed before tv here, the reverse of getHTMLOutput's order, and
            // both are parsed again from the raw parameters.
            VerifyResult result = NotificationUtils.verifyNotification(sc, request, dataTemplate, dataTemplate.getStyleSheetProfile(), Integer.parseInt(request.getParameter("sv")), Integer.parseInt(request.getParameter("tv")),
                  template.toElement(doc), request.getParameter("sigtime"), request.getParameter("sigvalue"), new ArrayList());


            // Branding and authority details come from the stores; the authority values are taken
            // from the latest history entry.
            request.setAttribute("bildmarke_url", sc.getTemplateStore().getBildmarkeURL(template_id, tVersion, sVersion));
              request.setAttribute("authorityName",sc.getAuthorityStore().getLatestAuthorityHistory().getVollerName());
            request.setAttribute("verwaltungsEinheit",sc.getAuthorityStore().getLatestAuthorityHistory().getVerwaltungsEinheit());

            // A check code of 0 is the only success value, and any other code sets SC to false.
            // The certificate check below follows the same rule for CC.
            if (result.getSignatureCheckCode() == 0)
                {
              request.setAttribute("SC", "true");
              request.setAttribute("CHECK_SIGNATURE", "Die Überprüfung der Hash-Werte und des Werts der Signatur konnte erfolgreich durchgeführt werden.");
            }
            else
                {
              request.setAttribute("SC", "false");
              request.setAttribute("CHECK_SIGNATURE", "Die Überprüfung der Hash-Werte und des Werts der Signatur konnte NICHT erfolgreich durchgeführt werden.");
            }

            if (result.getCertificateCheckCode() == 0)
                {
              request.setAttribute("CC", "true");
              request.setAttribute("CHECK_CERTIFICATE",
                  "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der Anfrage angegebenen Prüfzeitpunkt gültig.");
            }
            else
                {
              request.setAttribute("CC", "false");
              request.setAttribute("CHECK_CERTIFICATE",
                  "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte NICHT konstruiert werden.");
            }

            // Subject and issuer distinguished names are split into common name, organizational
            // unit, organization and country for display.
            Name signer = result.getSubjectName();
            request.setAttribute("SIGNER_NAME", signer.getRDNValue(ObjectID.commonName));
            request.setAttribute("SIGNER_ORGANIZATIONAL_UNIT", signer.getRDNValue(ObjectID.organizationalUnit));
            request.setAttribute("SIGNER_ORGANIZATION", signer.getRDNValue(ObjectID.organization));
            request.setAttribute("SIGNER_COUNTRY", signer.getRDNValue(ObjectID.country));

            Name issuer = result.getIssuerName();
            request.setAttribute("ISSUER_NAME", issuer.getRDNValue(ObjectID.commonName));
            request.setAttribute("ISSUER_ORGANIZATIONAL_UNIT", issuer.getRDNValue(ObjectID.organizationalUnit));
            request.setAttribute("ISSUER_ORGANIZATION", issuer.getRDNValue(ObjectID.organization));
            request.setAttribute("ISSUER_COUNTRY", issuer.getRDNValue(ObjectID.country));

            request.setAttribute("CERT_SERIAL_NUMBER", result.getIssuerSerial().toString());

            if (result.isQualifiedCertificate())
                {
              request.setAttribute("CERT_QUALITY", "Qualifiziertes Zertifikat");
            }
            else
                {
              request.setAttribute("CERT_QUALITY", "Gew&ouml;hnliches Zertifikat");
            }

          }
            catch (Exception e)
          {
            e.printStackTrace();
            // The error is sent directly and null is returned, which tells Struts the response is
            // already handled, so no forward follows.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return null;
          }

            return mapping.findForward("result");
    }       


        /**
         * Uses a fixed template id instead of one from the form. tv and sv are parsed inside the
         * try, so bad values also produce the 500 response.
         */
        public ActionForward prepare_verify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
          {
            StoreConfigurationImpl sc = new StoreConfigurationImpl();
            EditorFactory factory = EditorFactory.getInstance();
            WYSIWYGEditor editor = (WYSIWYGEditor)factory.getEditor("wysiwyg");
            editor.setStoreConfiguration(sc);

            String template = "Strafregisterbescheinigung";
            String tVersion = request.getParameter("tv");
            String sVersion = request.getParameter("sv");

            System.out.println("Verify versions: " + tVersion + "/" + sVersion);

            try
          {
              String htmlHead = editor.getHTMLOutput(template, Integer.parseInt(tVersion), template, Integer.parseInt(sVersion), "head", request, false, true);
              String htmlBody = editor.getHTMLOutput(template, Integer.parseInt(tVersion), template, Integer.parseInt(sVersion), "body", request, false, true);

            request.setAttribute("html_head", htmlHead);
            request.setAttribute("html_body", htmlBody);

              request.setAttribute("sv", request.getParameter("sv"));
              request.setAttribute("tv", request.getParameter("tv"));

            BescheidForm sbf = new BescheidForm();
              sbf.setTemplate_id(template);
            // BeanUtils copies from the fresh BescheidForm into the submitted form. The form's
            // template_id becomes the fixed template name, and its other copied properties take
            // the fresh bean's values.
            BeanUtils.copyProperties(form, sbf);
          }
            catch (Exception e)
          {
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return null;
          }

            // Returns to the mapping's input page, which now has the rendered template attributes
            // available.
            return mapping.getInputForward();

        }   

      }
