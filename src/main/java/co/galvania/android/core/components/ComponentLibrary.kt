/*
 * Registers which layout resource goes with which model class, as pairs of a layout id and a
 * class, for list cells, form cells, containers and card cells. The lists are grouped into V2 list
 * components, V1 list components and card components, and combined lists are built from them.
 * Every list is created on first read through lazy, so no registry is built until something asks
 * for it. The combined lists keep their group order: V2 first, then V1, then cards. A caller that
 * looks up a layout or class by walking a combined list meets V2 entries before V1 entries.
 */
package co.galvania.android.core.components

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.button.SpencerButtonModel
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.month.CalendarMonth
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellHeroModel
import co.galvania.android.core.components.card.cell.CardCellTagsModel
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.components.collapsable.CollapsableModel
import co.galvania.android.core.components.dropdown.DropdownModel
import co.galvania.android.core.components.list.avatar.extraIndicator.AvatarExtraIndicatorModel
import co.galvania.android.core.components.list.avatar.model.AvatarIconModel
import co.galvania.android.core.components.list.avatar.model.AvatarImageModel
import co.galvania.android.core.components.list.avatar.model.AvatarSplitTextModel
import co.galvania.android.core.components.list.avatar.model.AvatarTextModel
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.singleline.AvatarSingleLineFullModel
import co.galvania.android.core.components.list.avatar.singleline.AvatarSingleLineIconRightModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineLabelModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.controls.switch_.SingleLineSwitchModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.footers.FooterActionModel
import co.galvania.android.core.components.list.header.header.HeaderModel
import co.galvania.android.core.components.list.header.pageheader.PageHeaderAvatarModel
import co.galvania.android.core.components.list.header.pageheader.PageHeaderModel
import co.galvania.android.core.components.list.header.paragraph.ParagraphModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.header.subheader.SubHeaderIconRight
import co.galvania.android.core.components.list.header.subtitle.SubTitle
import co.galvania.android.core.components.list.icon.IconModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.multiline.MultiLineItemModel
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailIconsModel
import co.galvania.android.core.components.list.singleline.detail.SingleLineDetailModel
import co.galvania.android.core.components.list.singleline.icons.SingleLineIconsModel
import co.galvania.android.core.components.list.singleline.keyvalue.SingleLineKeyValueModel
import co.galvania.android.core.components.list.singleline.singleline_icon_left.SingleLineIconLeftModel
import co.galvania.android.core.components.list.singleline.singleline_icon_left.SingleLineIconRightModel
import co.galvania.android.core.components.list.textbox.SingleLineModel
import co.galvania.android.core.components.list.toplabel.TopLabelAvatarModel
import co.galvania.android.core.components.list.toplabel.TopLabelModel
import co.galvania.android.core.components.list.twoline.keyvalue.TwoLineKeyValueModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineDescriptionListitemModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.components.loading.LoadingListCell
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.components.text.TextInputLayoutModel
import co.galvania.android.core.components.warning.WarningModel
import co.galvania.android.core.componentsv2.banner.BannerModel
import co.galvania.android.core.componentsv2.container.cardscontainer.CardsContainerModel
import co.galvania.android.core.componentsv2.container.viewscontainer.ContainerModel
import co.galvania.android.core.componentsv2.contentheader.modal.ContentHeaderModalModel
import co.galvania.android.core.componentsv2.footer.MessageBoxModel
import co.galvania.android.core.componentsv2.formcell.check.FormCellCheckModel
import co.galvania.android.core.componentsv2.formcell.dropdown.FormCellDropDownModel
import co.galvania.android.core.componentsv2.formcell.radio.FormCellRadioModel
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.componentsv2.listcell.comment.CommentHeaderModel
import co.galvania.android.core.componentsv2.listcell.comment.CommentModel
import co.galvania.android.core.componentsv2.listcell.extended.avatar.ListCellExtendedAvatarModel
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedModel
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchArticleModel
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchDefaultModel
import co.galvania.android.core.componentsv2.listcell.subtitle.ListCellSubtitleModel
import co.galvania.android.core.componentsv2.listcell.summary.card.ListCellSummaryModel
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemModel
import co.galvania.android.core.componentsv2.listcell.title.ListCellTitleModel
import co.galvania.android.core.search.view.SearchListCell

/**
 * Holds no mutable state, because every property is a read-only list filled once on first access.
 * The same list instance is returned on every later read from any thread, since Kotlin's default
 * lazy mode is synchronized.
 */
object ComponentLibrary {

    /**
     * Joins V2 before V1, so the V2 pairs sit at indexes 0 to 23 and the first V1 pair, the
     * single-line icon-right avatar, sits at index 24. This list is declared above the two lists
     * it reads. That works only because of lazy: with plain initializers it would read their
     * still-unset fields while the object is being initialized. Card components are left out here
     * and added only in allTypes.
     */
    val listComponents: List<Pair<Int, Class<out Any>>> by lazy { listOf(listComponentsV2, listComponentsV1).flatten() }
    /**
     * Contains 24 pairs exactly as written, the radio form cell pair included twice. Any count,
     * index or size taken from this list reflects that.
     */
    val listComponentsV2: List<Pair<Int, Class<out Any>>> by lazy {
        // Some entries here use layouts named component_ rather than componentv2_, such as
        // comment, top label and message box. So the group an entry belongs to is set by the list
        // that holds it, not by the name of its layout.
        listOf(Pair(R.layout.componentv2_banner, BannerModel::class.java),
                Pair(R.layout.componentv2_listcell_summary_item, ListCellSummaryItemModel::class.java),
                Pair(R.layout.componentv2_listcell_summary, ListCellSummaryModel::class.java),
                Pair(R.layout.componentv2_listcell_basic, ListCellBasicModel::class.java),
                Pair(R.layout.componentv2_listcell_title, ListCellTitleModel::class.java),
                Pair(R.layout.componentv2_listcell_subtitle, ListCellSubtitleModel::class.java),
                Pair(R.layout.componentv2_listcell_alert, ListCellAlertModel::class.java),
                Pair(R.layout.componentv2_listcell_extended, ListCellExtendedModel::class.java),
                Pair(R.layout.componentv2_listcell_extended_avatar, ListCellExtendedAvatarModel::class.java),
                Pair(R.layout.componentv2_list_cell_search_article, ListCellSearchArticleModel::class.java),
                Pair(R.layout.componentv2_list_cell_search_default, ListCellSearchDefaultModel::class.java),
                Pair(R.layout.component_comment, CommentModel::class.java),
                Pair(R.layout.component_comment_header, CommentHeaderModel::class.java),
                Pair(R.layout.component_listcell_toplabel, TopLabelModel::class.java),
                Pair(R.layout.component_listcell_toplabel_avatar, TopLabelAvatarModel::class.java),
                Pair(R.layout.component_message_box, MessageBoxModel::class.java),
                Pair(R.layout.componentv2_formcell_switch, FormCellSwitchModel::class.java),
                Pair(R.layout.componentv2_formcell_check, FormCellCheckModel::class.java),
                Pair(R.layout.componentv2_formcell_radio, FormCellRadioModel::class.java),
                Pair(R.layout.componentv2_formcell_radio, FormCellRadioModel::class.java),
                Pair(R.layout.componentv2_formcell_dropdown, FormCellDropDownModel::class.java),
                Pair(R.layout.componentv2_contentheader_modal, ContentHeaderModalModel::class.java),
                Pair(R.layout.componentv2_container, ContainerModel::class.java),
                Pair(R.layout.componentv2_cards_container, CardsContainerModel::class.java)
        )
    }

    /**
     * Kept private, so outside code reaches these 45 pairs only through listComponents or
     * allTypes, both of which place them after the V2 entries.
     */
    private val listComponentsV1: List<Pair<Int, Class<out Any>>> by lazy {
        // Mixes models from the older components packages with classes such as SearchListCell,
        // LoadingListCell, CalendarDay and CalendarMonth. Every element is typed only as Class<out
        // Any>, which is why any class can be paired with a layout here.
        listOf(
            Pair(R.layout.component_avatar_singleline_iconright, AvatarSingleLineIconRightModel::class.java),
            Pair(R.layout.component_calendar_day_view, CalendarDay::class.java),
            Pair(R.layout.component_calendar_month_view, CalendarMonth::class.java),
            Pair(R.layout.component_divider, DividerModel::class.java),
            Pair(R.layout.component_footer_action_view, FooterActionModel::class.java),
            Pair(R.layout.component_multiline, MultiLineItemModel::class.java),
            Pair(R.layout.component_singleline_detail, SingleLineDetailModel::class.java),
            Pair(R.layout.component_singleline_icon_left, SingleLineIconLeftModel::class.java),
            Pair(R.layout.component_singleline_icon_right, SingleLineIconRightModel::class.java),
            Pair(R.layout.component_singleline_switch, SingleLineSwitchModel::class.java),
            Pair(R.layout.component_subheader_view, SubHeader::class.java),
            Pair(R.layout.component_subtitle, SubTitle::class.java),
            Pair(R.layout.component_twoline_listitemview, TwoLineListitemModel::class.java),
            Pair(R.layout.component_twoline_label_listitemview, TwoLineLabelListitemModel::class.java),
            Pair(R.layout.component_avatar_twoline, AvatarTwoLineModel::class.java),
            Pair(R.layout.component_avatar_twoline_label, AvatarTwoLineLabelModel::class.java),
            Pair(R.layout.component_space, SpaceModel::class.java),
            Pair(R.layout.component_singleline_listitemview, SingleLineModel::class.java),
            Pair(R.layout.component_warning, WarningModel::class.java),
            Pair(R.layout.component_avatar_singleline_full, AvatarSingleLineFullModel::class.java),
            Pair(R.layout.component_dropdown, DropdownModel::class.java),
            Pair(R.layout.component_avatar_text_view, AvatarTextModel::class.java),
            Pair(R.layout.component_avatar_icon_view, AvatarIconModel::class.java),
            Pair(R.layout.component_avatar_user_view, AvatarUserModel::class.java),
            Pair(R.layout.component_avatar_image_view, AvatarImageModel::class.java),
            Pair(R.layout.component_avatar_split_text_view, AvatarSplitTextModel::class.java),
            Pair(R.layout.component_page_header_avatar, PageHeaderAvatarModel::class.java),
            Pair(R.layout.component_page_header, PageHeaderModel::class.java),
            Pair(R.layout.component_inputlayout, TextInputLayoutModel::class.java),
            Pair(R.layout.component_avatar_extra_indicator_view, AvatarExtraIndicatorModel::class.java),
            Pair(R.layout.component_twoline_description_listitemview, TwoLineDescriptionListitemModel::class.java),
            Pair(R.layout.component_subheader_icon_right, SubHeaderIconRight::class.java),
            Pair(R.layout.component_singleline_detail_icons, SingleLineDetailIconsModel::class.java),
            Pair(R.layout.component_singleline_keyvalue, SingleLineKeyValueModel::class.java),
            Pair(R.layout.component_twoline_keyvalue, TwoLineKeyValueModel::class.java),
            Pair(R.layout.component_label, LabelModel::class.java),
            Pair(R.layout.component_collapsable, CollapsableModel::class.java),
            Pair(R.layout.component_singleline_icons, SingleLineIconsModel::class.java),
            Pair(R.layout.component_header, HeaderModel::class.java),
            Pair(R.layout.component_paragraph_view, ParagraphModel::class.java),
            Pair(R.layout.component_button, SpencerButtonModel::class.java),
            Pair(R.layout.component_icon, IconModel::class.java),
            Pair(R.layout.component_search_listcell, SearchListCell::class.java),
            Pair(R.layout.component_loading_cell, LoadingListCell::class.java),
            Pair(R.layout.component_tag, TagModel::class.java)
        )
    }

    /**
     * Typed with Class<out ComponentModel>, so only subclasses of ComponentModel can be added
     * here, unlike the two list registries. Because Kotlin's List and Pair are covariant, these
     * six pairs can still be merged into the Class<out Any> lists below.
     */
    val cardComponents: List<Pair<Int, Class<out ComponentModel>>> by lazy {
        // Lists the six card cell layouts: header, new header, footer, hero, text and tags. The
        // two header layouts map to separate model classes.
        listOf(
            Pair(R.layout.card_cell_header, CardCellHeaderModel::class.java),
            Pair(R.layout.card_cell_header_new, CardCellHeaderModelNew::class.java),
            Pair(R.layout.card_cell_footer, CardCellFooterModel::class.java),
            Pair(R.layout.card_cell_hero, CardCellHeroModel::class.java),
            Pair(R.layout.card_cell_text, CardCellTextModel::class.java),
            Pair(R.layout.card_cell_tags, CardCellTagsModel::class.java)
        )
    }

    /**
     * Concatenates all three groups in a fixed order: V2, then V1, then cards. That gives 24 + 45
     * + 6 = 75 pairs as written, with the card pairs at indexes 69 to 74. It reads the groups
     * directly rather than reusing listComponents, but the resulting order is the same as
     * listComponents followed by cardComponents.
     */
    val allTypes: List<Pair<Int, Class<out Any>>> by lazy {
        // flatten copies the pairs into one new list once. After that, allTypes and listComponents
        // are separate list instances that share the same pair objects.
        listOf(listComponentsV2, listComponentsV1, cardComponents).flatten()
    }

    /**
     * The allTypes property already produces a JVM getter named getAllTypes. Without the JvmName
     * annotation this function would clash with that getter, so Java callers see it as allTypesFn.
     * Both routes return the same lazily built list.
     */
    @JvmName("allTypesFn") fun getAllTypes() = allTypes

}
